// Stand-in for the kassa SDK's AuthType (ru.evtatia.sdk.kassa.payments.model): the ways a payment
// can be authorised; NOT_NEEDED when no code is asked for.
package ru.evtatia.sdk.kassa.payments.model

enum class AuthType {
    SMS,
    TOTP,
    PUSH,
    NOT_NEEDED
}
