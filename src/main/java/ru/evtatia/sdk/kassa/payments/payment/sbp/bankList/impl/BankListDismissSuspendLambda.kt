/*
 * Suspend step that, when invoked, sends the Reset effect to the feature's effectHandler and
 * returns nothing.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListEffect

internal class BankListDismissSuspendLambda(private val model: BankListFeature) : suspend () -> Unit {
    override suspend fun invoke() {
        model.effectHandler(BankListEffect.Reset)
    }
}
