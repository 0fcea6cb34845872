/*
 * Supplies the PaymentState object: each get() creates a new PaymentStateImpl. The scope metadata
 * names SdkScope, so any sharing of the instance depends on how the component wraps this factory.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("spay.sdk.di.scopes.SdkScope")
@QualifierMetadata
@DaggerGenerated
public final class ModuleProvidesFactory implements Factory {
    public final SdkModule module;

    public ModuleProvidesFactory(SdkModule module) {
        this.module = module;
    }

    @Override
    public final Object get() {
        // getClass() is called only so that a null module throws NullPointerException here; the
        // state object itself is built directly.
        this.module.getClass();
        PaymentStateImpl paymentStateImpl = new PaymentStateImpl();
        // Dagger's check throws if a provides result is null, which a freshly constructed object
        // never is.
        Preconditions.checkNotNullFromProvides(paymentStateImpl);
        return paymentStateImpl;
    }
}
