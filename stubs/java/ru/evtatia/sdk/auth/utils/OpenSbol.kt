// Stand-in for the auth SDK's openSbol() (ru.evtatia.sdk.auth.utils): opens the Sber app with the
// OAuth request, asking it to return to sberReturnUrl. Returns false where no app can open it.
package ru.evtatia.sdk.auth.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters

internal fun openSbol(
    context: Context,
    sberOauthCodeParameters: SberOauthCodeParameters,
    sberReturnUrl: String
): Boolean {
    val uri = sberOauthCodeParameters.authorizationUri.buildUpon()
        .appendQueryParameter("redirect_uri", sberReturnUrl)
        .build()
    return try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
