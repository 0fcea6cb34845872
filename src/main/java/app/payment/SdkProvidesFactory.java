/*
 * Each get() creates a new BnplHandler after a null check on module; it is tagged SdkScope, so any
 * sharing comes from the provider that wraps this factory.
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
public final class SdkProvidesFactory implements Factory {
    public final RootSdkModule module;

    public SdkProvidesFactory(RootSdkModule module) {
        this.module = module;
    }

    @Override
    public final Object get() {
        // Throws NullPointerException if module is null; no method of module builds the handler.
        this.module.getClass();
        BnplHandler bnplHandler = new BnplHandler();
        Preconditions.checkNotNullFromProvides(bnplHandler);
        return bnplHandler;
    }
}
