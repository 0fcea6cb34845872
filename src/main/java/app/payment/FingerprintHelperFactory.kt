/*
 * Dagger factory that builds a new FingerprintInteractor on each get() call: it pulls the current
 * FingerprintSdkFactory and ReflectiveHook from their providers and passes both to
 * FingerprintHelperImpl.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory

@ScopeMetadata("spay.sdk.di.scopes.PaymentScope")
@QualifierMetadata
@DaggerGenerated
public class FingerprintHelperFactory(
    private val module: FingerprintModule,
    private val fingerprintSdkFactory: Provider<FingerprintSdkFactory>,
    private val systemProperties: Provider<ReflectiveHook>
) : Factory<FingerprintInteractor> {
    public override fun `get`(): FingerprintInteractor {
        val fingerprintSdkFactory = this.fingerprintSdkFactory.get()
        val systemProperties = this.systemProperties.get()
        val fingerprintHelper = FingerprintHelperImpl(fingerprintSdkFactory,
                systemProperties)
        // checkNotNullFromProvides throws a NullPointerException if the built value is null, and
        // otherwise returns it unchanged.
        return Preconditions.checkNotNullFromProvides(fingerprintHelper)
    }
}
