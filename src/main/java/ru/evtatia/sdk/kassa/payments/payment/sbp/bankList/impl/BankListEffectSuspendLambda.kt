/*
 * Wraps the feature's state handler as a suspending callable tied to one builder whose state is
 * PaymentShortBankListStatusError.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListAction
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState
import ru.evtatia.sdk.march.Out

internal class BankListEffectSuspendLambda(
    private val feature: BankListFeature,
    private val builder: Out.Builder<BankListState.PaymentShortBankListStatusError, BankListAction>
) {

    /**
     * The builder's state is read on every call, so later state changes on the builder are seen.
     */
    suspend operator fun invoke() = feature.stateHandler(builder.state)
}
