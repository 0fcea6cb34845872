// Stand-in for the auth SDK's ClientAppParams (ru.evtatia.sdk.auth.api.ClientAppParams): the
// partner application's parameters; here its client id.
package ru.evtatia.sdk.auth.api

class ClientAppParams(private val clientId: String) {

    fun getClientId(): String = clientId
}
