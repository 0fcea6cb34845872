// Stand-in for the kassa SDK's payment option sources (ru.evtatia.sdk.kassa.payments.payment):
// CardRepository holds the payment options loaded for this checkout, PaymentAuthRequiredGateway tells
// whether paying by wallet needs a payment authorisation first.
package ru.evtatia.sdk.kassa.payments.payment

import ru.evtatia.sdk.kassa.payments.model.PaymentOption

interface CardRepository {

    fun paymentOptions(): List<PaymentOption>
}

interface PaymentAuthRequiredGateway {

    fun isPaymentAuthRequired(): Boolean
}
