/*
 * Merchant request data with its purchase and optional recurrence, written to and read from a
 * Parcel by the Parcelize-generated code.
 */
package app.payment

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class MerchantDataWithPurchase(
    val authorization: String,
    val merchantLogin: String?,
    val purchase: Purchase,
    val language: String?,
    val appPackage: String
) : Parcelable {

    /**
     * Prints every field, authorization included, and nests Purchase.toString, which in turn nests
     * Recurrent.toString.
     */
    override fun toString(): String {
        return "MerchantDataWithPurchase(authorization=$authorization, " +
                "merchantLogin=$merchantLogin" +
                ", purchase=$purchase" +
                ", language=$language, " +
                "appPackage=$appPackage" +
                ")"
    }

    @Parcelize
    data class Purchase(
        val amount: Int,
        val currency: String,
        val mobilePhone: String?,
        val orderNumber: String,
        val orderDescription: String?,
        val recurrent: Recurrent?
    ) : Parcelable {

        override fun toString(): String {
            return "Purchase(amount=$amount" +
                    ", currency=$currency" +
                    ", mobilePhone=$mobilePhone" +
                    ", orderNumber=$orderNumber" +
                    ", orderDescription=$orderDescription" +
                    ", recurrent=$recurrent)"
        }

        /**
         * Optional recurring-payment settings; expiry and frequency are nullable and not checked
         * here, even when enabled is true.
         */
        @Parcelize
        data class Recurrent(
            val enabled: Boolean,
            val expiry: String?,
            val frequency: Int?
        ) : Parcelable {
            override fun toString(): String {
                return "Recurrent(enabled=$enabled, expiry=$expiry, frequency=$frequency)"
            }
        }
    }
}
