/*
 * Use case holding the payment API and call handler, turning PurchaseParams into a Flow of
 * ResultState.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SessionIdUseCase @Inject constructor(
    val sPayRepository: PaymentApi,
    val exceptionHandler: ApiCallHandler
) : UseCase<PurchaseParams, Flow<ResultState>>()
