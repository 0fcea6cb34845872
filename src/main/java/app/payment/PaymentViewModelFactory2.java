/*
 * Creates a new SPayUseCase on each get() from four providers: a repository from userProvider,
 * storage from configProvider, PaymentState from localeProvider and an ApiCallHandler from
 * sdkProvider. SdkComponent wires it with the shared storage provider and passes it into
 * PaymentComponentFactory.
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
public final class PaymentViewModelFactory2 implements Factory {
    public final Provider<SPayStorage> configProvider;
    public final Provider<PaymentApi> userProvider;
    public final Provider<PaymentState> localeProvider;
    public final ExceptionHandlerProvider sdkProvider;

    public PaymentViewModelFactory2(PaymentRepositoryProvider userProvider, Provider configProvider, Provider localeProvider, ExceptionHandlerProvider sdkProvider) {
        this.userProvider = userProvider;
        this.configProvider = configProvider;
        this.localeProvider = localeProvider;
        this.sdkProvider = sdkProvider;
    }

    @Override
    public final Object get() {
        // Each provider result is cast to the constructor's parameter type; a provider returning
        // another type fails here with ClassCastException.
        return new SPayUseCase((SPayRepository) this.userProvider.get(), (SPayStorage) this.configProvider.get(), (PaymentState) this.localeProvider.get(), (ApiCallHandler) this.sdkProvider.get());
    }
}
