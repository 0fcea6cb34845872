// Stand-in for the auth SDK's SberOauthCodeParameters (ru.evtatia.sdk.auth.api.account.socialAccount.model):
// the OAuth authorization request that the Sber app is opened with (its deep link).
package ru.evtatia.sdk.auth.api.account.socialAccount.model

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SberOauthCodeParameters(val authorizationUri: Uri) : Parcelable
