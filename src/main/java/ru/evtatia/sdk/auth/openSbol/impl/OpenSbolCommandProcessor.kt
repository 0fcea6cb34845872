/*
 * Throws IllegalStateException for every command, since the business logic never issues any.
 */
package ru.evtatia.sdk.auth.openSbol.impl

import ru.evtatia.sdk.auth.openSbol.OpenSbol

import zo.Command

internal class OpenSbolCommandProcessor : OpenSbol.CommandProcessor {

    override suspend fun invoke(command: Command): Any {
        error("can't execute command $command")
    }
}
