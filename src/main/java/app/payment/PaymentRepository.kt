/*
 * Processor step that treats its dto as GetSessionIdWithPurchaseParams and runs
 * BnplSessionCoroutine, with itself as repo, on the given dispatcher; process returns once that
 * invoke() call returns.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class PaymentRepository @Inject constructor(
    val sPayRepository: PaymentApi,
    val sPayStorage: SPayStorage,
    val bnplHandler: BnplHandler,
    val exceptionHandler: ApiCallHandler
): Processor(){

    override suspend fun process(dto: Any, coroutineDispatcher: CoroutineDispatcher, isInRetry: Boolean) {
        // Unchecked cast: any other dto type throws ClassCastException before any work starts.
        val params = dto as GetSessionIdWithPurchaseParams
        return withContext(
            coroutineDispatcher
        ) {
            BnplSessionCoroutine(
                repo = this@PaymentRepository,
                params = params,
                coroutineDispatcher = coroutineDispatcher
            ).invoke()
        }
    }
}
