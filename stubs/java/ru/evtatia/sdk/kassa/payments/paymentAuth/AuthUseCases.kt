// Stand-in for the kassa SDK's payment authorisation use cases (ru.evtatia.sdk.kassa.payments.paymentAuth):
// AuthTypeResolver finds the auth type for an amount, AuthTypeRepository asks the API for it,
// ProcessPaymentAuthUseCase checks an entered code.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.model.ApiResult
import ru.evtatia.sdk.kassa.payments.model.AuthTypeState

interface AuthTypeResolver {

    suspend fun resolve(amount: Amount, paymentAuth: Boolean): AuthAction
}

interface AuthTypeRepository {

    suspend fun getAuthTypeState(amount: Amount, paymentAuth: Boolean): ApiResult<AuthTypeState>
}

interface ProcessPaymentAuthUseCase {

    suspend fun process(code: String): AuthAction
}
