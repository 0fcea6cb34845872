/*
 * Builds a new BnplViewModel on each get() from a DynatraceUtil, the PaymentState and a
 * DataContractHolder. The DataContractHolder provider field is filled from a DataContractFactory
 * argument.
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
public final class ScreenStateFactory implements Factory {

    public final DependencyProvider module;

    public final Provider<PaymentState> stateProvider;

    public final Provider<DataContractHolder> repositoryProvider;

    public ScreenStateFactory(
            DependencyProvider dynatraceUtilFactory,
            Provider<PaymentState> screenStateProvider,
            DataContractFactory dataContractFactory
    ) {
        this.module = dynatraceUtilFactory;
        this.stateProvider = screenStateProvider;
        this.repositoryProvider = dataContractFactory;
    }

    @Override
    public final Object get() {
        // Argument order follows the BnplViewModel constructor. The first value is cast from
        // Object, so a provider of any other type throws ClassCastException here.
        return new BnplViewModel(
                (DynatraceUtil) module.get(),
                stateProvider.get(),
                repositoryProvider.get()
        );
    }
}
