/*
 * Suspend function object that runs the view model's device check away from the caller's
 * dispatcher.
 */
package app.payment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [PaymentViewModel.checkDeviceUseCase] on the IO dispatcher
 */
internal class StorageLoadLambda(private val paymentViewModel: PaymentViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends the caller, so invoke returns only after the wrapped use case
        // finishes.
        withContext(
            context = Dispatchers.IO,
            block = { StateForwardLambda(paymentViewModel.checkDeviceUseCase).invoke() }
        )
    }
}
