// Stand-in for the kassa SDK's bank list load and retry steps (ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl):
// BankListLoadEffect and BankListRetryEffect show the builder's state through the feature's state
// handler.
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out

internal class BankListLoadEffect(
    private val feature: BankListFeature,
    private val builder: Out.Builder<BankListState, BankListAction>
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = feature.stateHandler(builder.state)
}

internal class BankListRetryEffect(
    private val feature: BankListFeature,
    private val builder: Out.Builder<BankListState, BankListAction>
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = feature.stateHandler(builder.state)
}
