// Stand-in for the kassa SDK's SbpPaymentInfo (ru.evtatia.sdk.kassa.payments.model): an SBP
// payment's status as the API returns it (used here as a type only).
package ru.evtatia.sdk.kassa.payments.model

abstract class SbpPaymentInfo
