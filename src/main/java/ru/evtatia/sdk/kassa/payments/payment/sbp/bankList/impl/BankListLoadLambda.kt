/*
 * While a short list is in progress, registers two inputs: a state update through stateHandler and
 * a bank search using the feature's searchQuery.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListLoadLambda(private val model: BankListFeature) : (Out.Builder<BankListState.ShortBankListStatusProgress, BankListAction>) -> Unit {
    override fun invoke(builder: Out.Builder<BankListState.ShortBankListStatusProgress, BankListAction>) {
        // The state update is registered before the fetch.
        builder.input(BankListStateUpdateSuspendLambda(model, builder))
        builder.input(BankListFetchSuspendLambda(model))
    }
}
