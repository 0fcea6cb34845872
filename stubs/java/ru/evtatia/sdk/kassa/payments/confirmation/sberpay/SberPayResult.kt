// Stand-in for the kassa SDK's SberPayResult (ru.evtatia.sdk.kassa.payments.confirmation.sberpay):
// the outcome of confirming a payment in SberPay (used here as a type only).
package ru.evtatia.sdk.kassa.payments.confirmation.sberpay

abstract class SberPayResult
