/*
 * Declares an injectable request use case typed to session-id responses and holding a
 * PaymentState.
 */
package app.payment

import javax.inject.Inject

import spay.sdk.domain.model.response.SessionIdResponseBody

internal class BnplController @Inject constructor(val sPayDataContract: PaymentState) : BaseRequestUseCase<SessionIdResponseBody>() {
}
