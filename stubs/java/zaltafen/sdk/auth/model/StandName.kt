// Stand-in for the ZaltaFen sign-in SDK's StandName (zaltafen.sdk.auth.model): the server stands and the
// web sign-in URL of each; here only the production stand (PROM).
package zaltafen.sdk.auth.model

internal enum class StandName(val url: String) {
    PROM("https://oidc.example/authorize")
}
