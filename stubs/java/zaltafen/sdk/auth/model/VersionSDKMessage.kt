// Stand-in for the ZaltaFen sign-in SDK's VersionSDKMessage (zaltafen.sdk.auth.model): how the remote
// config rates this SDK version, each with the log message (taking the current version) it is logged with.
package zaltafen.sdk.auth.model

import androidx.annotation.StringRes
import com.crosswordshop2.R

internal enum class VersionSDKMessage(@StringRes val logMessageRes: Int) {
    ERROR(R.string.zaltafen_sdk_version_error),
    WARNING(R.string.zaltafen_sdk_version_warning),
    INFO(R.string.zaltafen_sdk_version_info),
    CURRENT(R.string.zaltafen_sdk_version_current)
}
