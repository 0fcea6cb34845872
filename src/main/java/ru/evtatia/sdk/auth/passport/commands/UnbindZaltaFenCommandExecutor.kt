/*
 * Removes the SBER social account link with a single repository call, no retry. The Result,
 * success or failure, goes straight to the command's transform.
 */
package ru.evtatia.sdk.auth.passport.commands

import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountRepository
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

internal class UnbindZaltaFenCommandExecutor<ACTION>(
    private val socialAccountRepository: SocialAccountRepository
) : CommandExecutor<ACTION, UnbindZaltaFenCommand<ACTION>> {

    override suspend fun execute(command: UnbindZaltaFenCommand<ACTION>): ACTION? {
        return command.transform(socialAccountRepository.deleteSocialAccount(OauthServiceProvider.SBER))
    }
}
