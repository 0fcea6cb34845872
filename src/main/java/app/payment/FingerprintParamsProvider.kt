package app.payment

import javax.inject.Inject

/**
 *  Provides Fingerprint params
 */
class FingerprintParamsProvider @Inject constructor(
    val fingerprintInteractor: FingerprintInteractor
) : BaseRequestUseCase<String>()
