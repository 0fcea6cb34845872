/*
 * Builds a new BnplFailureViewModel on each get() from two providers: one for a DynatraceUtil and
 * one for PaymentState.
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
public final class HandlerFactory implements Factory {

    public final DependencyProvider module;

    public final Provider<PaymentState> stateProvider;

    public HandlerFactory(
            DependencyProvider dynatraceUtilFactory,
            Provider<PaymentState> screenStateProvider
    ) {
        this.module = dynatraceUtilFactory;
        this.stateProvider = screenStateProvider;
    }

    @Override
    public final Object get() {
        // The module's result comes back as Object and is cast, so a provider that returns
        // anything other than a DynatraceUtil fails here with ClassCastException.
        return new BnplFailureViewModel(
                (DynatraceUtil) module.get(),
                stateProvider.get()
        );
    }
}
