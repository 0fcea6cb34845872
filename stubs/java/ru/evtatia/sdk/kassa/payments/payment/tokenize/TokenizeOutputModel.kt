// Stand-in for the kassa SDK's TokenizeOutputModel (ru.evtatia.sdk.kassa.payments.payment.tokenize):
// the payment token made for a payment option (and its instrument, if any).
package ru.evtatia.sdk.kassa.payments.payment.tokenize

import ru.evtatia.sdk.kassa.payments.model.PaymentInstrument
import ru.evtatia.sdk.kassa.payments.model.PaymentOption

class TokenizeOutputModel(
    val result: String,
    val paymentOption: PaymentOption,
    val paymentInstrument: PaymentInstrument?
)
