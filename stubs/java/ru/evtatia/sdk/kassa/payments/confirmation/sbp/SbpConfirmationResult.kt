// Stand-in for the kassa SDK's SbpConfirmationResult (ru.evtatia.sdk.kassa.payments.confirmation.sbp):
// the outcome of confirming an SBP payment or invoice (used here as a type only).
package ru.evtatia.sdk.kassa.payments.confirmation.sbp

abstract class SbpConfirmationResult
