// Stand-in for RuStore SDK's FeatureAvailabilityResult: whether payments through RuStore can be used, and if not, why.
package ru.rustore.sdk.core.feature.model;

import ru.rustore.sdk.core.exception.RuStoreException;

public abstract class FeatureAvailabilityResult {
    private FeatureAvailabilityResult() {
    }

    public static final class Available extends FeatureAvailabilityResult {
        public static final Available INSTANCE = new Available();

        private Available() {
        }

        @Override
        public String toString() {
            return "Available";
        }
    }

    public static final class Unavailable extends FeatureAvailabilityResult {
        private final RuStoreException cause;

        public Unavailable(RuStoreException cause) {
            this.cause = cause;
        }

        public RuStoreException getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return "Unavailable(cause=" + cause + ")";
        }
    }
}
