/*
 * Base for BNPL view models: after the parent's callbacks run, it resets the data contract's
 * response type to ALL and clears the button's sub-component.
 */
package app.payment

import spay.sdk.view.SPayButton

internal abstract class BnplBaseViewModel(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    private val clearSdkUtil: DataContractHolder
) : BaseSPayViewModel(dynatraceUtil, sPayDataContract) {

    final override fun invokeCallbacks() {
        super.invokeCallbacks()
        clearSdkUtil.dataContract.setResponseType(PaymentState.ResponseType.ALL)
        SPayButton.clearSubComponent()
    }
}
