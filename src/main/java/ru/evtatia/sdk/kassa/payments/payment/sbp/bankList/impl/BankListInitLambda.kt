/*
 * Initial builder step that registers two inputs in order: a load effect bound to this builder,
 * then a suspend load of the bank identified by the feature's bankId.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListInitLambda(private val model: BankListFeature) : (Out.Builder<BankListState, BankListAction>) -> Unit {
    override fun invoke(builder: Out.Builder<BankListState, BankListAction>) {
        builder.input(BankListLoadEffect(model, builder))
        builder.input(BankListLoadSuspendLambda(model))
    }
}
