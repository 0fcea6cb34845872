// Stand-in for the BI.ZONE fingerprint API's settings base (zone.bi.mobile.fingerprint.api.settings.FingerprintSettings):
// what a fingerprint collects and how it is serialized. app/payment's FingerprintConfig2 fills it in.
package zone.bi.mobile.fingerprint.api.settings;

import java.util.Set;

import zone.bi.mobile.fingerprint.api.GpsCachingPeriod;
import zone.bi.mobile.fingerprint.api.ParameterType;
import zone.bi.mobile.fingerprint.api.externalsource.ExternalParameter;
import zone.bi.mobile.fingerprint.api.patch.ParameterPatch;
import zone.bi.mobile.fingerprint.api.serialize.BaseSerializer;

public abstract class FingerprintSettings<T> {
    public abstract Set<ParameterType> getParameterTypes();

    public abstract ExternalParameter<?>[] getExternalParameterArray();

    public abstract ParameterPatch[] getPatchArray();

    public abstract GpsCachingPeriod getGpsCachingPeriod();

    public abstract boolean addReportSignature();

    public abstract boolean useRsaApplicationKey();

    public abstract BaseSerializer<T> getSerializer();
}
