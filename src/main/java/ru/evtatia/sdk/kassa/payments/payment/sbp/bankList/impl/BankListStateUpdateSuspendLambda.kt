/*
 * Suspend step for the in-progress short list: when run, it reads the builder's current state and
 * passes it to stateHandler, returning the handler's result unchanged.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out

internal class BankListStateUpdateSuspendLambda(
    private val model: BankListFeature,
    private val builder: Out.Builder<BankListState.ShortBankListStatusProgress, BankListAction>
) : suspend () -> Any {
    override suspend fun invoke() = model.stateHandler(builder.state)
}
