/*
 * Builds a SessionIdUseCase on each get() from a PaymentApi and an ApiCallHandler. The PaymentApi
 * field is filled from a SessionProvider argument.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentHandlerFactory implements Factory {
    public final Provider<PaymentApi> paymentInfoProvider;

    public final ExceptionHandlerProvider settingsProvider;

    public PaymentHandlerFactory(SessionProvider paymentInfoProvider,
            ExceptionHandlerProvider settingsProvider) {
        this.paymentInfoProvider = paymentInfoProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {

        PaymentApi interactor = this.paymentInfoProvider.get();
        // settingsProvider returns Object, so its value is cast to ApiCallHandler; a value of any
        // other type fails here with ClassCastException.
        return new SessionIdUseCase(interactor, (ApiCallHandler) settingsProvider.get());
    }
}
