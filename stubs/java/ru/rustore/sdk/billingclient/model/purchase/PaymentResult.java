// Stand-in for RuStore billing's PaymentResult: how a purchase flow ended.
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {
    private PaymentResult() {
    }

    public static final class Cancelled extends PaymentResult {
        private final String purchaseId;

        public Cancelled(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        @Override
        public String toString() {
            return "Cancelled(purchaseId=" + purchaseId + ")";
        }
    }

    /**
     * RuStore's Success also carries order and invoice ids, but this stub keeps only the purchase
     * and product ids.
     */
    public static final class Success extends PaymentResult {
        private final String purchaseId;
        private final String productId;

        public Success(String purchaseId, String productId) {
            this.purchaseId = purchaseId;
            this.productId = productId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public String getProductId() {
            return productId;
        }

        @Override
        public String toString() {
            return "Success(purchaseId=" + purchaseId + ", productId=" + productId + ")";
        }
    }

    public static final class Failure extends PaymentResult {
        private final String purchaseId;
        private final Integer errorCode;

        public Failure(String purchaseId, Integer errorCode) {
            this.purchaseId = purchaseId;
            this.errorCode = errorCode;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public Integer getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return "Failure(purchaseId=" + purchaseId + ", errorCode=" + errorCode + ")";
        }
    }
}
