/*
 * Suspend step that saves the bank list carried by the given FullBankListContent through the
 * repository and returns the save result.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.BankListState

internal class BankListShowSuspendLambda(
    private val model: BankListFeature,
    private val params: BankListState.FullBankListContent
) : suspend () -> Any {
    override suspend fun invoke() = model.repository.saveBanks(params.bankList)
}
