/*
 * Factory that builds a new PaymentViewModel on each get call, taking a fingerprint interactor and
 * storage from their providers at that moment.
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
class PaymentViewModelFactory(
    val module: FingerprintModule2,
    val fingerprintInteractorProvider: Provider<FingerprintInteractor>,
    val sPayStorageProvider: Provider<SPayStorage>
) :
    Factory<PaymentViewModel> {
    override fun get(): PaymentViewModel {
        // Providers are queried on every call, so their own scoping decides whether instances are
        // shared.
        val fingerprintInteractor = fingerprintInteractorProvider.get()
        val sPayStorage = sPayStorageProvider.get()
        return Preconditions.checkNotNullFromProvides(
            PaymentViewModel(fingerprintInteractor, sPayStorage))
    }
}
