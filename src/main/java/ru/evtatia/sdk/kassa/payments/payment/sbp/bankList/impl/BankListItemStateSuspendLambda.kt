/*
 * Suspend step that reads the builder's state at call time, not at construction, and forwards it
 * to the feature's stateHandler, returning its result.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out

internal class BankListItemStateSuspendLambda(
    private val model: BankListFeature,
    private val builder: Out.Builder<BankListState.ShortBankListContent, BankListAction>
) : suspend () -> Any? {
    override suspend fun invoke() = model.stateHandler(builder.state)
}
