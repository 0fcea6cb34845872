/*
 * Lists the one-off outputs: opening a bank by deeplink, exiting, or resetting.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList

internal sealed class BankListEffect {

    data class OpenBank(val deeplink: String) : BankListEffect()

    object Exit : BankListEffect()

    object Reset : BankListEffect()
}
