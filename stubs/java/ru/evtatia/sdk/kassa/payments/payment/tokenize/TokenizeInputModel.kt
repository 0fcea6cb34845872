// Stand-in for the kassa SDK's TokenizeInputModel (ru.evtatia.sdk.kassa.payments.payment.tokenize):
// what the user chose to pay with, to be turned into a payment token (used here as a type only).
package ru.evtatia.sdk.kassa.payments.payment.tokenize

abstract class TokenizeInputModel
