// Stand-in for the kassa SDK's TokenizeOutputModel (ru.evtatia.sdk.kassa.payments.payment.tokenize):
// the payment token made from a TokenizeInputModel (used here as a type only).
package ru.evtatia.sdk.kassa.payments.payment.tokenize

abstract class TokenizeOutputModel
