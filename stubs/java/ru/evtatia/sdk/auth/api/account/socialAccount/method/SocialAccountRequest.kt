// Stand-in for the auth SDK's SocialAccountRequest (ru.evtatia.sdk.auth.api.account.socialAccount.method):
// the base of the requests that link a social account; oauthService tells which subclass it is.
package ru.evtatia.sdk.auth.api.account.socialAccount.method

import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

abstract class SocialAccountRequest(val oauthService: OauthServiceProvider) {

    abstract val applicationId: String

    abstract val clientId: String
}
