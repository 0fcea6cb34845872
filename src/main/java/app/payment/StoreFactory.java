/*
 * Creates a new StateHolder on each get() from the DependencyProvider's value and the current
 * PaymentState.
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
public final class StoreFactory implements Factory {
    public final DependencyProvider module;

    public final Provider<PaymentState> stateProvider;

    public StoreFactory(DependencyProvider dynatraceUtilFactory,
            Provider<PaymentState> screenStateProvider) {
        this.module = dynatraceUtilFactory;
        this.stateProvider = screenStateProvider;
    }

    @Override
    public final Object get() {
        // The module value arrives as Object and is cast to Dependencies, so a provider of any
        // other type throws ClassCastException at this point.
        return new StateHolder(
                (Dependencies) module.get(),
                stateProvider.get()
        );
    }
}
