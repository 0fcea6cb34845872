/*
 * Defines the closed set of inputs for the bank list. They fall into three groups: user intents
 * such as Search, SelectBank, Back and Retry; lifecycle signals such as Start, Load and Refresh;
 * and result events that carry the loaded bank lists or the throwable of a failure.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList

import android.content.ActivityNotFoundException
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model.SbpBankInfoDomain

internal sealed class BankListAction {

    /**
     * Keeps the specific ActivityNotFoundException type, unlike the plain Throwable in the other
     * failure actions.
     */
    data class ActivityNotFound(val throwable: ActivityNotFoundException) : BankListAction()

    data class LoadBankListFailed(val throwable: Throwable) : BankListAction()

    /**
     * Carries both the full and short lists; showBackNavigation is false unless the caller passes
     * it.
     */
    data class LoadFullBankListSuccess(
        val fullBankList: List<SbpBankInfoDomain>,
        val shortBankList: List<SbpBankInfoDomain>,
        val showBackNavigation: Boolean = false
    ) : BankListAction()

    /**
     * The short list comes first here, the reverse of LoadFullBankListSuccess, so named arguments
     * keep the two lists from being swapped.
     */
    data class LoadShortBankListSuccess(val shortBankList: List<SbpBankInfoDomain>, val fullBankList: List<SbpBankInfoDomain>) : BankListAction()

    data class PaymentStatusError(val throwable: Throwable) : BankListAction()

    data class SelectBank(val deeplink: String) : BankListAction()

    data class Search(val searchText: String) : BankListAction()

    object Back : BankListAction()

    object Close : BankListAction()

    object Dismiss : BankListAction()

    object Load : BankListAction()

    object Refresh : BankListAction()

    object Retry : BankListAction()

    object Start : BankListAction()
}
