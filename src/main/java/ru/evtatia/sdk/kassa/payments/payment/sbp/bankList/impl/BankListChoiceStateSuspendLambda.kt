/*
 * Suspend step that passes the builder's current state, typed as FullBankListContent, to the
 * feature's stateHandler and returns whatever that handler yields.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out

internal class BankListChoiceStateSuspendLambda(
    private val model: BankListFeature,
    private val builder: Out.Builder<BankListState.FullBankListContent, BankListAction>
) : suspend () -> Any? {
    override suspend fun invoke() = model.stateHandler(builder.state)
}
