/*
 * Suspend lambda for a user's BNPL decline. It reports the decline, clears the payment-in-progress
 * flag and posts a one-shot OpenOrderEvent; the scope argument is not read.
 */
package app.payment

import kotlinx.coroutines.CoroutineScope

class DeclineBnplLambda(val viewModel: BnplViewModel2) : suspend (CoroutineScope) -> Unit  {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.reportAction(ErrorType.BNPL_DECLINED_BY_USER)
        viewModel.paymentState.paymentInProgress = false
        viewModel.navigationEvent.value =
            ConsumableEvent(BnplViewModel2.BnplNavigationEvent.OpenOrderEvent)
    }

}
