/*
 * Suspend step that searches banks in the repository using the feature's current searchQuery.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

internal class BankListFetchSuspendLambda(private val model: BankListFeature) : suspend () -> Any? {
    override suspend fun invoke() = model.repository.searchBanks(model.searchQuery)
}
