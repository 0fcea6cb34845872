// Stand-in for the kassa SDK's BankListFeature (ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl):
// the SBP bank list feature as its reducer steps see it: its repository, the current search query,
// bank list and bank ids, the handlers that show a state and carry out an effect, and the sources of
// the next user action.
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListEffect
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState

internal class BankListFeature(
    val repository: BankListRepository,
    private val showState: suspend (BankListState) -> Any,
    private val showEffect: suspend (BankListEffect) -> Unit,
    val bankListInput: suspend () -> Any?,
    val inputSource: suspend () -> Any?
) {
    var searchQuery: String = ""
    var bankListId: String = ""
    var bankId: String = ""

    suspend fun stateHandler(state: BankListState): Any = showState(state)

    suspend fun effectHandler(effect: BankListEffect) = showEffect(effect)
}
