// Stand-in for the BI.ZONE fingerprint API's host-supplied parameter (zone.bi.mobile.fingerprint.api.externalsource.ExternalParameter).
package zone.bi.mobile.fingerprint.api.externalsource

interface ExternalParameter<T>
