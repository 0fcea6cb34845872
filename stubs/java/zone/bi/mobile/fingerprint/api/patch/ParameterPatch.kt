// Stand-in for the BI.ZONE fingerprint API's parameter patch (zone.bi.mobile.fingerprint.api.patch.ParameterPatch).
package zone.bi.mobile.fingerprint.api.patch

interface ParameterPatch
