// Stand-in for the kassa SDK's PaymentOption (ru.evtatia.sdk.kassa.payments.model): one way to pay
// offered to the user, with its id and the amount it charges. The kinds the tokenize flow tells apart:
// Wallet, AbstractWallet (a wallet not yet chosen) and PaymentIdCscConfirmation (a saved payment
// method confirmed with its CSC).
package ru.evtatia.sdk.kassa.payments.model

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount

abstract class PaymentOption(val id: Int, val charge: Amount)

class Wallet(id: Int, charge: Amount) : PaymentOption(id, charge)

class AbstractWallet(id: Int, charge: Amount) : PaymentOption(id, charge)

class PaymentIdCscConfirmation(id: Int, charge: Amount, val paymentMethodId: String) : PaymentOption(id, charge)

/** No offered payment option has the id. */
class PaymentOptionNotFoundException(val id: Int) : Exception("payment option $id not found")
