/*
 * Runs the fingerprint device check and stores its outcome: ResultState.Empty when the device is
 * secure, otherwise DeviceParamsNotPassed carrying the parameters that failed.
 */
package app.payment

class StateForwardLambda(private val viewModel: FingerprintViewModel) {
    fun invoke() {
        val fingerprintSecureParams = viewModel.fingerprintInteractor.checkDevice()
        val paramsState =
            if (fingerprintSecureParams.isSecure) ResultState.Empty else ResultState.DeviceParamsNotPassed(
                fingerprintSecureParams.notSuccessParams
            )
        viewModel.sPayStorage.setResultState(paramsState)
    }
}
