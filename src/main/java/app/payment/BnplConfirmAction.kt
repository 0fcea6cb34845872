/*
 * On BNPL confirmation, this suspend action reports the analytics event, flags the BNPL state to
 * report the integration model, then emits a one-shot open-order navigation event.
 */
package app.payment

import kotlinx.coroutines.CoroutineScope

internal class BnplConfirmAction(private val viewModel: BnplConfirmViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.reportAction(AnalyticsEvent.BNPL_CONFIRMED_BY_USER)
        viewModel.bnplState.reportIntegrationModel = true
        viewModel._navigationEvent.value = ConsumableEvent(BnplConfirmViewModel.NavigationEvent.OpenOrderEvent)
    }
}
