// Stand-in for the SPay SDK's device check parameter (app.payment.DeviceParam): the checks that StartDeviceInfoModel
// reports.
package app.payment

enum class DeviceParam {
    COMPROMISED,
    EMULATOR,
    RDP_CONNECTION,
    ACCESSIBILITY_SERVICES,
    DEBUGGER
}
