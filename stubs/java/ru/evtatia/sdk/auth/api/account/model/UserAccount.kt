// Stand-in for the auth SDK's UserAccount (ru.evtatia.sdk.auth.api.account.model): the signed-in
// user's account as the server returns it.
package ru.evtatia.sdk.auth.api.account.model

class UserAccount(val id: String)
