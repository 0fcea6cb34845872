/*
 * Retry step for any bank list state that registers a single retry effect receiving both the
 * feature and this builder.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class BankListRetryLambda(private val model: BankListFeature) : (Out.Builder<BankListState, BankListAction>) -> Unit {
    override fun invoke(builder: Out.Builder<BankListState, BankListAction>) {
        // Each invocation creates a new effect tied to that call's builder.
        builder.input(BankListRetryEffect(model, builder))
    }
}
