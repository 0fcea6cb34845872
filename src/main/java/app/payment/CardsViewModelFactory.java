/*
 * Builds a new CardsViewModel on every get() call from three inputs: the object supplied by
 * dependencyModule, the PaymentState from localeProvider and the value from orderProvider.
 * SdkComponent registers this factory in its view-model map under CardsViewModel.class.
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
public final class CardsViewModelFactory implements Factory {
    public final DependencyProvider dependencyModule;
    public final Provider<SessionIdUseCase2> orderProvider;
    public final Provider<PaymentState> localeProvider;

    public CardsViewModelFactory(DependencyProvider dependencyModule, Provider localeProvider, BnplModule orderProvider) {
        this.dependencyModule = dependencyModule;
        this.localeProvider = localeProvider;
        this.orderProvider = orderProvider;
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so each call asks all three sources again and constructs a
        // separate view model.
        return new CardsViewModel((DynatraceUtil) this.dependencyModule.get(), this.localeProvider.get(), this.orderProvider.get());
    }
}
