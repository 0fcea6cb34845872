/*
 * View model holding the fingerprint interactor and SPay storage for injection.
 */
package app.payment

import javax.inject.Inject

class FingerprintViewModel @Inject constructor(
    val fingerprintInteractor: FingerprintInteractor,
    val sPayStorage: SPayStorage
) : BaseUseCase()
