// Stand-in for the Sber ID sign-in SDK's login manager (zaltafen.sdk.auth.login.ZaltaFenLoginManager), as
// app/payment's RedirectEventHandler calls it: the login address is handed to whatever app views it; nobody is
// signed in by this build.
package zaltafen.sdk.auth.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object ZaltaFenLoginManager {
    /** Opens the login address; false when no app on the device can open it. */
    fun loginWithSberbankID(activity: Activity, uri: Uri): Boolean =
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
}
