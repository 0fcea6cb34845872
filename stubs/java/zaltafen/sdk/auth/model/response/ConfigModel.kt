// Stand-in for the ZaltaFen sign-in SDK's ConfigModel (zaltafen.sdk.auth.model.response): the remote
// config, blacklisted partners, allowed hosts, SDK versions, feature toggles and web sign-in URLs.
package zaltafen.sdk.auth.model.response

internal data class ConfigModel(
    val blackList: Set<String>,
    val hostWhiteList: Set<String>,
    val versionData: VersionData,
    val toggles: Toggles?,
    val oidcUrlMap: Map<String, String>?,
    val zaltaFenOidcWebUrl: String?
) {

    data class VersionData(val androidCheck: AndroidVersionSdkData)

    data class Toggles(
        val zaltaFenWebViewEnabled: Boolean?,
        val sberIDOIDC2AppEnabled: Boolean?
    )
}
