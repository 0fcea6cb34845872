// Stand-in for the kassa SDK's AuthTypeRules (ru.evtatia.sdk.kassa.payments.paymentAuth): the auth
// types the SDK can ask a code for.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.model.AuthType

class AuthTypeRules {

    val authTypes: Set<AuthType> = setOf(AuthType.SMS, AuthType.TOTP, AuthType.PUSH)
}
