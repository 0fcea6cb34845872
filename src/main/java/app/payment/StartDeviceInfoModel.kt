/*
 * Gson model of device-check values, each field mapped to a capitalized JSON key. The
 * accessibility state is a nested object holding a single enabled flag. Its private fields are
 * still serialized, because Gson reads fields directly.
 */
package app.payment

import com.google.gson.annotations.SerializedName

internal data class StartDeviceInfoModel(
    @SerializedName("Compromised") val compromised: Int,
    @SerializedName("Emulator") val emulator: Int,
    @SerializedName("RdpConnection") val rdpConnection: Int,
    @SerializedName("AccessibilityServices") private val accessibilityServices: AccessibilityServices,
    @SerializedName("RdpConnectionDuration") val rdpConnectionDuration: Int,
    @SerializedName("Debugger") val debugger: Int
) {
    data class AccessibilityServices(@SerializedName("enabled") private val enabled: Boolean)
}
