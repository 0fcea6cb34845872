/*
 * Holds the callback that turns the Result of removing the linked account, a UserAccount, into an
 * action or null.
 */
package ru.evtatia.sdk.auth.passport.commands

import ru.evtatia.sdk.auth.api.Result
import ru.evtatia.sdk.auth.api.account.model.UserAccount

import zo.Command

internal class UnbindZaltaFenCommand<ACTION>(
    transform: (Result<UserAccount>) -> ACTION?
) : Command {

    val transform: (Result<UserAccount>) -> ACTION?

    init {
        this.transform = transform
    }
}
