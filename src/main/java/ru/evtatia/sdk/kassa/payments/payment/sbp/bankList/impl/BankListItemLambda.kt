/*
 * For a short bank list, registers one suspend step that hands the builder's ShortBankListContent
 * state to the feature's stateHandler.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListItemLambda(
    private val model: BankListFeature
) : (Out.Builder<BankListState.ShortBankListContent, BankListAction>) -> Unit {
    override fun invoke(builder: Out.Builder<BankListState.ShortBankListContent, BankListAction>) {
        // The builder itself is captured, so its state is read when the step runs, not when it is
        // registered.
        builder.input(BankListItemStateSuspendLambda(model, builder))
    }
}
