/*
 * Supplies the Tmx binding; CardRepository's tmxProvider wraps this factory in DoubleCheck, so
 * only one Tmx is created there.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import ru.evtatia.sdk.kassa.payments.tmx.Tmx;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class TmxProviderFactory implements Factory<Tmx> {
  public final ServicesModule module;

  public TmxProviderFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public Tmx get() {
    // Builds a fresh Tmx on every call, and the not-null check cannot trigger on a constructor
    // result.
    return Preconditions.checkNotNullFromProvides(new Tmx());
  }
}
