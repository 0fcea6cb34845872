// Stand-in for the BI.ZONE fingerprint API types (zone.bi.mobile.fingerprint.api.*) that app/payment's fingerprint
// settings (FingerprintConfig2, FingerprintParamsLambda) and DI factories name.
package zone.bi.mobile.fingerprint.api

import android.content.Context
import zone.bi.mobile.sdk.BmsSdkDependencies
import zone.bi.mobile.sdk.BmsSettings

/** Makes the fingerprint collectors; the SDK gives one out through BmsSdk.apiProvider.fingerprintApi. */
interface FingerprintSdkFactory {
    class Default(
        val context: Context,
        val settings: BmsSettings,
        val dependencies: BmsSdkDependencies
    ) : FingerprintSdkFactory
}

/** Device parameters a fingerprint can hold. */
enum class ParameterType {
    OS_VERSION,
    DEVICE_MODEL,
    SCREEN_SIZE,
    LOCALE,
    TIME_ZONE,
    LOCATION
}

/** Named sets of parameters. */
enum class ParameterGroup(val parameterTypes: Array<ParameterType>) {
    MIX_BASIC_WITH_COORD(ParameterType.values())
}

/** How long a GPS position is kept before it is read again. */
enum class GpsCachingPeriod {
    ONE_DAY,
    TWO_DAYS
}
