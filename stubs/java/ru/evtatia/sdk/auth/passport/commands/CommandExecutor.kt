// Stand-in for the auth SDK's CommandExecutor (ru.evtatia.sdk.auth.passport.commands): runs one
// kind of command and turns its outcome into the next action (null: none).
package ru.evtatia.sdk.auth.passport.commands

internal interface CommandExecutor<ACTION, COMMAND> {

    suspend fun execute(command: COMMAND): ACTION?
}
