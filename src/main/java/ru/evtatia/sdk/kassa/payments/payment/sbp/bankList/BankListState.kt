/*
 * Models each state of the bank list as a sealed hierarchy: idle, in progress, short or full list
 * content, and errors. The progress and payment-status error states keep the lists they were built
 * from. ActivityNotFoundError keeps the whole previous state. Either way the lists stay available
 * after the state changes.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList

import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model.SbpBankInfoDomain

internal sealed class BankListState {

    /**
     * previosListState may be any BankListState, including another ActivityNotFoundError, so these
     * errors can nest.
     */
    data class ActivityNotFoundError(val throwable: Throwable, val previosListState: BankListState) : BankListState()

    data class Error(val throwable: Throwable) : BankListState()

    data class FullBankListContent(
        val bankList: List<SbpBankInfoDomain>,
        val showBackNavigation: Boolean,
        val searchText: String,
        val searchedBanks: List<SbpBankInfoDomain>
    ) : BankListState() {

        /**
         * Builds a full list with no search applied, so searchedBanks starts as an empty list.
         */
        constructor(bankList: List<SbpBankInfoDomain>, showBackNavigation: Boolean)
                : this(
            bankList = bankList,
            showBackNavigation = showBackNavigation,
            searchText = "",
            searchedBanks = emptyList()
        )
    }

    // equals, hashCode and toString list fullBankList first, unlike the constructor
    class FullBankListStatusProgress(
        val showBackNavigation: Boolean,
        val fullBankList: List<SbpBankInfoDomain>
    ) : BankListState() {

        /**
         * Compares both properties as a data class would, so instances with equal lists and flags
         * are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FullBankListStatusProgress) return false
            return fullBankList == other.fullBankList && showBackNavigation == other.showBackNavigation
        }

        override fun hashCode(): Int {
            // For a list hash h, the result is h*31+1 when the flag is true and h*31 when it is
            // false.
            return fullBankList.hashCode() * 31 + if (showBackNavigation) 1 else 0
        }

        override fun toString(): String {
            return "FullBankListStatusProgress(fullBankList=$fullBankList, showBackNavigation=$showBackNavigation)"
        }
    }

    /**
     * Pairs the failure with the full list and back flag, mirroring FullBankListContent without
     * its search fields.
     */
    data class PaymentFullBankListStatusError(
        val throwable: Throwable,
        val bankList: List<SbpBankInfoDomain>,
        val showBackNavigation: Boolean
    ) : BankListState()

    /**
     * Keeps both lists alongside the failure, in the same order as ShortBankListContent.
     */
    data class PaymentShortBankListStatusError(
        val throwable: Throwable,
        val shortBankList: List<SbpBankInfoDomain>,
        val fullBankList: List<SbpBankInfoDomain>
    ) : BankListState()

    object Idle : BankListState() {
        override fun toString(): String {
            // Prints just the simple class name, Idle, instead of the default identity string.
            return javaClass.simpleName
        }
    }

    data class ShortBankListContent(
        val shortBankList: List<SbpBankInfoDomain>,
        val fullBankList: List<SbpBankInfoDomain>
    ) : BankListState()

    /**
     * Holds the same two lists, in the same order, as ShortBankListContent.
     */
    data class ShortBankListStatusProgress(
        val shortBankList: List<SbpBankInfoDomain>,
        val fullBankList: List<SbpBankInfoDomain>
    ) : BankListState()
}
