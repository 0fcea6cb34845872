// Stand-in for the kassa SDK's BankListRepository (ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl):
// where the SBP bank list feature gets and keeps its banks.
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model.SbpBankInfoDomain

internal interface BankListRepository {

    suspend fun searchBanks(query: String): List<SbpBankInfoDomain>

    suspend fun fetchBankList(bankListId: String): List<SbpBankInfoDomain>

    suspend fun loadBank(bankId: String): SbpBankInfoDomain

    suspend fun saveBanks(banks: List<SbpBankInfoDomain>)
}
