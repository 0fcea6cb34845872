/*
 * Holds the callback that turns the final result of a social account connection request into an
 * action, or null for none; StartBindingZaltaFenCommandExecutor calls it once per execution.
 */
package ru.evtatia.sdk.auth.passport.commands

import ru.evtatia.sdk.auth.api.Result
import ru.evtatia.sdk.auth.api.account.socialAccount.method.ConnectSocialAccountResponse

import zo.Command

internal class StartBindingZaltaFenCommand<ACTION>(
    transform: (Result<ConnectSocialAccountResponse>) -> ACTION?
) : Command {

    val transform: (Result<ConnectSocialAccountResponse>) -> ACTION?

    init {
        this.transform = transform
    }
}
