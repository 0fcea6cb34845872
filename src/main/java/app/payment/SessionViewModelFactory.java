/*
 * Creates a new CardSelectionScreen on each get() from the dependencyModule object, the
 * PaymentState from localeProvider and the BnplHandler from sessionProvider; SdkComponent maps
 * CardSelectionScreen.class to this factory.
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
public final class SessionViewModelFactory implements Factory {
    public final DependencyProvider dependencyModule;
    public final Provider<PaymentState> localeProvider;
    public final Provider<BnplHandler> sessionProvider;
    public SessionViewModelFactory(DependencyProvider dependencyModule, Provider localeProvider, Provider sessionProvider) {
        this.dependencyModule = dependencyModule;
        this.localeProvider = localeProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        // All three dependencies are requested anew per call; whether they are shared depends on
        // the providers passed in.
        return new CardSelectionScreen((DynatraceUtil) this.dependencyModule.get(), this.localeProvider.get(), this.sessionProvider.get());
    }
}
