/*
 * Carries a chosen PaymentOption, an optional PaymentInstrument and a wallet-linking flag, with
 * hand-written value equality and hashing over all three fields.
 */
package ru.evtatia.sdk.kassa.payments.payment.selectOption

import ru.evtatia.sdk.kassa.payments.model.PaymentInstrument
import ru.evtatia.sdk.kassa.payments.model.PaymentOption

internal class SelectedPaymentMethodOutputModel(
    val paymentOption: PaymentOption,
    val instrument: PaymentInstrument?,
    val walletLinkingPossible: Boolean
) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedPaymentMethodOutputModel) return false
        if (paymentOption != other.paymentOption) return false
        // Two null instruments count as equal here, and a null instrument never equals a non-null
        // one.
        if (instrument != other.instrument) return false
        if (walletLinkingPossible != other.walletLinkingPossible) return false
        return true
    }

    override fun hashCode(): Int {
        var result = paymentOption.hashCode()
        // A null instrument contributes 0, and folding by 31 makes the result depend on field
        // order.
        result = 31 * result + (instrument?.hashCode() ?: 0)
        // The flag adds 1 or 0, so a paymentOption hash h, a null instrument and a true flag give
        // 31*(31*h+0)+1 = 961h+1, wrapping on Int overflow.
        result = 31 * result + (if (walletLinkingPossible) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SelectedPaymentMethodOutputModel(" +
                "paymentOption=$paymentOption, " +
                "instrument=$instrument, " +
                "walletLinkingPossible=$walletLinkingPossible" +
                ")"
    }
}
