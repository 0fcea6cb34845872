/*
 * Fetches a session on the IO dispatcher and publishes it into the view model's fakeBankAuthData.
 */
package app.payment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import spay.sdk.domain.model.FakeBankAuthData

class FakeBankAuthSessionLoader(private val viewModel: FakeBankAuthViewModel) {

    suspend fun load() {
        val response = withContext(Dispatchers.IO) {
            viewModel.controller.sPayDataContract.getSessionId()
        }

        // Plain let runs even on a null response or content, then publishing null state and
        // sessionId.
        response?.content.let {
            viewModel.fakeBankAuthData.value = FakeBankAuthData(
                sdkApiDev = true,
                state = it?.state,
                sessionId = it?.nonce,
                clientId = "00000000-0000-0000-0000-000000000000"
            )
        }
    }
}
