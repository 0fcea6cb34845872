/*
 * Fetches the auth type state for an amount and maps the repository's result to a completed,
 * pending or failure action.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.model.ApiResult
import ru.evtatia.sdk.kassa.payments.model.AuthTypeState

internal class AuthTypeStateMapper(
    private val paymentAuthTypeRepository: AuthTypeRepository,
) : AuthTypeResolver {

    override suspend fun resolve(amount: Amount, paymentAuth: Boolean): AuthAction {
        val result = paymentAuthTypeRepository.getAuthTypeState(amount, paymentAuth)
        // Repository errors are not thrown here; their exception travels inside ActionI instead.
        return when (result) {
            is ApiResult.Success -> {
                when (result.value) {
                    // Completed yields ActionB with the caller's own paymentAuth flag, Pending
                    // passes the state itself in ActionJ, and any other success value becomes an
                    // ActionI error.
                    AuthTypeState.Completed -> AuthAction.ActionB(paymentAuth)
                    is AuthTypeState.Pending -> AuthAction.ActionJ(result.value)
                    else -> AuthAction.ActionI(IllegalStateException("This type ${result.value} not supported"))
                }
            }
            is ApiResult.Error -> AuthAction.ActionI(result.exception)
        }
    }
}
