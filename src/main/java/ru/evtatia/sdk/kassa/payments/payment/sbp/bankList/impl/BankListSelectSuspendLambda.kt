/*
 * Suspend step that emits Reset to the feature's effectHandler when invoked, with no return value.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListEffect

internal class BankListSelectSuspendLambda(private val model: BankListFeature) : suspend () -> Unit {
    override suspend fun invoke() {
        model.effectHandler(BankListEffect.Reset)
    }
}
