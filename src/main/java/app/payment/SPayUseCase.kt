/*
 * Processor that runs a session status request on the dispatcher it is given, handing itself and
 * that dispatcher to SessionStatusRequestLambda.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SPayUseCase @Inject constructor(
    val sPayRepository: SPayRepository,
    val sPayStorage: SPayStorage,
    val sPayDataContract: PaymentState,
    val exceptionHandler: ApiCallHandler
) : Processor<Any>() {

    override suspend fun process(input: Any, coroutineDispatcher: CoroutineDispatcher, b: Boolean) {
        // input must be a GetSessionStatusRequest, and any other type throws ClassCastException
        // before the dispatcher switch.
        withContext(
            coroutineDispatcher,
            SessionStatusRequestLambda(this, input as GetSessionStatusRequest, coroutineDispatcher)
        )
    }
}
