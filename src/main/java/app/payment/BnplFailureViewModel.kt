/*
 * Reports the BNPL payment failure analytics event once, as soon as the view model is created.
 */
package app.payment

import javax.inject.Inject

internal class BnplFailureViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
) : BaseSPayViewModel(dynatraceUtil, sPayDataContract) {
    init {
        reportAction(AnalyticsEvent.PAY_WITH_BNPL_FAILED)
    }
}
