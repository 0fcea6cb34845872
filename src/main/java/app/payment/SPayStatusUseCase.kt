/*
 * Use case that maps card-list request parameters to a Flow of ResultState; its own declaration
 * adds no behaviour.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SPayStatusUseCase @Inject constructor(
    val repository: PaymentApi, val exceptionHandler: ApiCallHandler
) : UseCase<ListOfCardsRequestParams, Flow<ResultState>>()
