/*
 * Picks one auth type state from an array. It returns the default type's state when that type is
 * supported and present, otherwise the supported state whose type sorts first in natural order.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.model.AuthType
import ru.evtatia.sdk.kassa.payments.model.AuthTypeState

class DefaultAuthTypeSelector :
    (AuthType, Array<AuthTypeState>) -> AuthTypeState {

    private val supportedAuthTypes = AuthTypeRules()

    override fun invoke(
        defaultAuthType: AuthType,
        authTypeStates: Array<AuthTypeState>
    ): AuthTypeState {
        // A supported default that is missing from the array falls through to the sorted pick
        // below.
        if (defaultAuthType in supportedAuthTypes.authTypes) {
            authTypeStates
                .firstOrNull { authTypeState -> authTypeState.authType == defaultAuthType }
                ?.let { defaultAuthTypeState ->

                    return defaultAuthTypeState
                }
        }

        // Otherwise take the lowest supported auth type in enum order
        return authTypeStates
            .asSequence()
            .filter { authType -> authType.authType in supportedAuthTypes.authTypes }
            .sortedWith { left, right ->
                val leftAuthType = left.authType
                val rightAuthType = right.authType
                // These checks hold because the filter above already drops unsupported types.
                require(leftAuthType in supportedAuthTypes.authTypes)
                require(rightAuthType in supportedAuthTypes.authTypes)
                // When no state has a supported type, first() throws NoSuchElementException.
                if (leftAuthType == rightAuthType) 0 else leftAuthType.compareTo(rightAuthType)
            }
            .first()
    }
}
