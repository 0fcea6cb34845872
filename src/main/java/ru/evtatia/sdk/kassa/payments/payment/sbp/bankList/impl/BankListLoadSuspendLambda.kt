/*
 * Suspend step that loads one bank from the repository by the feature's bankId.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

internal class BankListLoadSuspendLambda(private val model: BankListFeature) : suspend () -> Any {
    override suspend fun invoke() = model.repository.loadBank(model.bankId)
}
