/*
 * Supplies a FingerprintParamsProvider to Dagger's graph. Each get builds a new one around an
 * interactor taken from the injected provider.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata

import javax.inject.Provider

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class ProvideFingerprintFactory : Factory<FingerprintParamsProvider> {
  private val module: FingerprintModule

  private val fingerprintInteractorProvider: Provider<FingerprintInteractor>

  constructor(module: FingerprintModule, fingerprintInteractorProvider: Provider<FingerprintInteractor>) {
    this.module = module
    this.fingerprintInteractorProvider = fingerprintInteractorProvider
  }

  public override fun `get`(): FingerprintParamsProvider {
    val fingerprintInteractor = fingerprintInteractorProvider.get()
    // checkNotNullFromProvides throws if the built value is null, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(FingerprintParamsProvider(fingerprintInteractor))
  }
}
