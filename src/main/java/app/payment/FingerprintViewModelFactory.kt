/*
 * Dagger factory that, on every get call, takes a fresh FingerprintInteractor from its provider
 * and wraps it in a new Logger. A null result is rejected through Dagger's provides-null check.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
class FingerprintViewModelFactory(
    val module: FingerprintModule,
    val fingerprintInteractorProvider: Provider<FingerprintInteractor>
) : Factory<Logger> {
    override fun get(): Logger {
        val fingerprintInteractor = fingerprintInteractorProvider.get()
        return Preconditions.checkNotNullFromProvides(Logger(fingerprintInteractor))
    }
}
