/*
 * Dagger factory that returns a new ReflectiveHook on each get(), with enabled false and method
 * null by Java field defaults; the not-null check cannot fail for a freshly created object.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("spay.sdk.di.scopes.PaymentScope")
@QualifierMetadata
@DaggerGenerated
public final class ReflectiveHookFactory implements Factory {
  public final FingerprintModule module;

  public ReflectiveHookFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNullFromProvides(new ReflectiveHook());
  }
}
