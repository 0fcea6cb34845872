// Stand-in for the auth SDK's OauthServiceProvider (ru.evtatia.sdk.auth.api.account.socialAccount.model):
// the social account services a user can link.
package ru.evtatia.sdk.auth.api.account.socialAccount.model

enum class OauthServiceProvider {
    APPLE,
    SBER
}
