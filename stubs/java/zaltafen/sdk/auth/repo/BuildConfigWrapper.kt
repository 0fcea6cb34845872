// Stand-in for the ZaltaFen sign-in SDK's BuildConfigWrapper (zaltafen.sdk.auth.repo): this SDK build's
// version, which the remote config rates.
package zaltafen.sdk.auth.repo

internal object BuildConfigWrapper {

    const val versionSDK: String = "0.0.0"
}
