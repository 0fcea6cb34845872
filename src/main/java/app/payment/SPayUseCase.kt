package app.payment

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class SPayUseCase @Inject constructor(
    val sPayRepository: SPayRepository,
    val sPayStorage: SPayStorage,
    val sPayDataContract: PaymentState,
    val exceptionHandler: ApiCallHandler
) : Processor<Any>() {

    /**
     * input must be a GetSessionStatusRequest, otherwise the cast throws.
     */
    override suspend fun process(input: Any, coroutineDispatcher: CoroutineDispatcher, b: Boolean) {
        // The new SupervisorJob becomes the parent of this block's coroutine in place of the
        // caller's job.
        withContext(
            coroutineDispatcher + SupervisorJob(),
            SessionStatusRequestLambda(this, input as GetSessionStatusRequest, coroutineDispatcher)
        )
    }
}
