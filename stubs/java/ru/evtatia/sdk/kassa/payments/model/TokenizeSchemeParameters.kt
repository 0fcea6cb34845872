// Stand-in for the kassa SDK's tokenize scheme parameters (ru.evtatia.sdk.kassa.payments.model): how a
// payment token is to be made; DefaultTokenizeSchemeParameters when the caller gives none.
package ru.evtatia.sdk.kassa.payments.model

abstract class TokenizeSchemeParameters

class DefaultTokenizeSchemeParameters : TokenizeSchemeParameters()
