// Stand-in for the kassa SDK's PaymentAuthTokenRepository (ru.evtatia.sdk.kassa.payments.paymentAuth):
// keeps the payment authorisation token and whether the user allowed linking the wallet.
package ru.evtatia.sdk.kassa.payments.paymentAuth

interface PaymentAuthTokenRepository {

    fun setPaymentAuthToken(token: String?)

    fun setWalletLinkingAllowed(allowed: Boolean?)
}
