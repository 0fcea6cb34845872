// Stand-in for the ZaltaFen sign-in SDK's AndroidVersionSdkData (zaltafen.sdk.auth.model.response): the
// remote config's SDK versions for Android, current, warn-up-to, and blocked ones.
package zaltafen.sdk.auth.model.response

internal data class AndroidVersionSdkData(
    val currentVersion: String,
    val warningVersion: String,
    val errorSet: Set<String>
)
