/*
 * Use case that requests a payment token by order ID.
 */
package app.payment

import kotlinx.coroutines.CoroutineDispatcher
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
        // Work runs on the given dispatcher, and the same dispatcher is passed on so
        // ProcessPaymentCoroutine can run nested calls on it too.
        withContext(dispatcher) {
            // The shouldPostState flag is passed through so that ProcessPaymentCoroutine decides
            // whether results are posted to storage.
            ProcessPaymentCoroutine(
                shouldPostState,
                this@SPayRepositoryUseCase,
                params,
                dispatcher
            ).invoke()
        }
    }
}
