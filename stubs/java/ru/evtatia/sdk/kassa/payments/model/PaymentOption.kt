// Stand-in for the kassa SDK's PaymentOption (ru.evtatia.sdk.kassa.payments.model): one way to pay
// offered to the user (used here as a type only).
package ru.evtatia.sdk.kassa.payments.model

abstract class PaymentOption
