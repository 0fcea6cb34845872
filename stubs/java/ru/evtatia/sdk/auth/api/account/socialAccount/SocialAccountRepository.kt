// Stand-in for the auth SDK's SocialAccountRepository (ru.evtatia.sdk.auth.api.account.socialAccount):
// links and unlinks a social (Sber) account of the signed-in user.
package ru.evtatia.sdk.auth.api.account.socialAccount

import ru.evtatia.sdk.auth.api.Result
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.method.ConnectSocialAccountResponse
import ru.evtatia.sdk.auth.api.account.socialAccount.method.SocialAccountRequest
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

interface SocialAccountRepository {

    suspend fun socialAccount(request: SocialAccountRequest): Result<ConnectSocialAccountResponse>

    suspend fun deleteSocialAccount(oauthService: OauthServiceProvider): Result<UserAccount>
}
