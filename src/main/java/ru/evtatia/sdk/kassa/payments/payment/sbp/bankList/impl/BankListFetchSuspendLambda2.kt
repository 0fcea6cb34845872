/*
 * Suspending callable that fetches the bank list for the feature's bankListId through its
 * repository.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

internal class BankListFetchSuspendLambda2(
    private val feature: BankListFeature
) {

    suspend operator fun invoke() = feature.repository.fetchBankList(feature.bankListId)
}
