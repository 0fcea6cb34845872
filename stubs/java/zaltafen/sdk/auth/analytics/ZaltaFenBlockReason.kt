// Stand-in for the ZaltaFen sign-in SDK's ZaltaFenBlockReason (zaltafen.sdk.auth.analytics): why the
// sign-in button is hidden, the partner being blacklisted or the SDK version blocked.
package zaltafen.sdk.auth.analytics

internal enum class ZaltaFenBlockReason {
    BLACKLIST,
    SDK_VERSION
}
