package app.payment

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import javax.inject.Inject

class SPayRepositoryUseCase @Inject constructor(
    private val sPayRepository: PaymentApi,
    private val sPayStorage: SPayStorage,
    private val exceptionHandler: ApiCallHandler
) : UseCase<PaymentTokenWithOrderIdParams>() {
    override suspend fun process(
        params: PaymentTokenWithOrderIdParams,
        dispatcher: CoroutineDispatcher,
        shouldPostState: Boolean
    ) {
        // The new SupervisorJob becomes this block's parent, detaching it from the caller's job,
        // so cancelling the caller does not cancel it.
        withContext(dispatcher + SupervisorJob()) {
            ProcessPaymentCoroutine(
                shouldPostState,
                this@SPayRepositoryUseCase,
                params,
                dispatcher
            ).invoke()
        }
    }
}
