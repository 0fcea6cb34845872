/*
 * Two-case result type with Success and Failure subclasses, each exposing a shared INSTANCE. The
 * constructors are public, so test which case you have with instanceof rather than by comparing to
 * INSTANCE.
 */
package app.payment;

import org.jetbrains.annotations.NotNull;

public abstract class PaymentResult3 {

    public PaymentResult3() {}

    public static final class Success extends PaymentResult3 {
        @NotNull
        public static final Success INSTANCE = new Success();

        public Success() {
            super();
        }
    }

    public static final class Failure extends PaymentResult3 {
        @NotNull
        public static final Failure INSTANCE = new Failure();

        public Failure() {
            super();
        }
    }
}
