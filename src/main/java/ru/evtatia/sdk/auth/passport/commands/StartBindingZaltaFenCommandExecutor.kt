/*
 * Connects a social account, repeating the request while the server reports that it is still
 * processing. It then hands the outcome to the command's transform.
 */
package ru.evtatia.sdk.auth.passport.commands

import kotlinx.coroutines.delay

import ru.evtatia.sdk.auth.api.ClientAppParams
import ru.evtatia.sdk.auth.api.Result
import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountRepository
import ru.evtatia.sdk.auth.api.account.socialAccount.method.ConnectSocialAccountResponse
import ru.evtatia.sdk.auth.api.account.socialAccount.method.ConnectSocialAccountErrorResponse
import ru.evtatia.sdk.auth.api.account.socialAccount.method.SocialAccountSberRequest
import ru.evtatia.sdk.auth.api.model.ErrorProcessingRequest
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.api.model.TechnicalFailure

internal class StartBindingZaltaFenCommandExecutor<ACTION>(
    private val socialAccountRepository: SocialAccountRepository,
    private val applicationId: String,
    private val clientAppParams: ClientAppParams
) : CommandExecutor<ACTION, StartBindingZaltaFenCommand<ACTION>> {

    @Suppress("ReturnCount")
    override suspend fun execute(command: StartBindingZaltaFenCommand<ACTION>): ACTION? {
        val request = SocialAccountSberRequest(applicationId, clientAppParams.getClientId())
        var attempt = 1
        // at most five requests while the server is still processing
        while (attempt < 6) {
            val result: Result<ConnectSocialAccountResponse> = socialAccountRepository.socialAccount(request)
            // The error is read only when the value is a ConnectSocialAccountErrorResponse; any
            // other value, including null, gives a null error and ends the loop.
            val error: ProcessError? = (result.value() as? ConnectSocialAccountErrorResponse)?.error
            // Success and every error except ErrorProcessingRequest are passed to transform
            // immediately.
            if (error !is ErrorProcessingRequest) return command.transform(result)
            // delay takes milliseconds: retryAfter 500 waits half a second before the next
            // attempt, and a missing retryAfter retries at once.
            delay((error.retryAfter ?: 0).toLong())
            attempt++
        }
        // Reached only after attempts 1 to 5 all report processing; the caller then receives a
        // TechnicalFailure.
        return command.transform(Result.Fail(TechnicalFailure()))

    }

}
