// Stand-in for the auth SDK's answers to a link request (ru.evtatia.sdk.auth.api.account.socialAccount.method):
// ConnectSocialAccountResponse, and ConnectSocialAccountErrorResponse carrying the server's error.
package ru.evtatia.sdk.auth.api.account.socialAccount.method

import ru.evtatia.sdk.auth.api.model.ProcessError

open class ConnectSocialAccountResponse

class ConnectSocialAccountErrorResponse(val error: ProcessError?) : ConnectSocialAccountResponse()
