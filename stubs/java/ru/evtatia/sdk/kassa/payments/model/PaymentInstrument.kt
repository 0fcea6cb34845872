// Stand-in for the kassa SDK's PaymentInstrument (ru.evtatia.sdk.kassa.payments.model): a saved
// instrument (e.g. a card) of a payment option (used here as a type only).
package ru.evtatia.sdk.kassa.payments.model

abstract class PaymentInstrument
