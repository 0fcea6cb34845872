/*
 * Supplies settings to the zone.bi fingerprint library. Parameter types come from the constructor
 * list, and no external parameters or patches are given. GPS data is cached for two days, reports
 * are left unsigned, the RSA application key is used and results are serialized as JSON strings.
 */
package app.payment

import java.util.HashSet
import zone.bi.mobile.fingerprint.api.GpsCachingPeriod
import zone.bi.mobile.fingerprint.api.ParameterType
import zone.bi.mobile.fingerprint.api.externalsource.ExternalParameter
import zone.bi.mobile.fingerprint.api.patch.ParameterPatch
import zone.bi.mobile.fingerprint.api.serialize.BaseSerializer
import zone.bi.mobile.fingerprint.api.serialize.JsonStringSerializer
import zone.bi.mobile.fingerprint.api.settings.FingerprintSettings

class FingerprintConfig2(val parameters: List<ParameterType>) : FingerprintSettings<String>() {

    override fun getParameterTypes(): MutableSet<ParameterType> {
        // Builds a fresh mutable set on each call, so duplicate entries in the list collapse and
        // callers cannot change the list.
        return HashSet(parameters)
    }

    override fun getExternalParameterArray(): Array<ExternalParameter<*>>? {
        // Returns null rather than an empty array.
        return null
    }

    override fun getPatchArray(): Array<ParameterPatch>? {
        return null
    }

    override fun getGpsCachingPeriod(): GpsCachingPeriod {
        return GpsCachingPeriod.TWO_DAYS
    }

    override fun addReportSignature(): Boolean {
        return false
    }

    override fun useRsaApplicationKey(): Boolean {
        return true
    }

    override fun getSerializer(): BaseSerializer<String> {
        return JsonStringSerializer("")
    }

}
