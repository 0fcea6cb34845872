/*
 * Dagger factory that builds a new PaymentState on each get() from the repository, storage and
 * exception-handler providers.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata

import javax.inject.Provider

@ScopeMetadata()
@QualifierMetadata()
@DaggerGenerated()
public class PaymentInteractorFactory(
  private val module: FingerprintModule2,
  private val repositoryProvider: Provider<PaymentApi>,
  private val storageProvider: Provider<SPayStorage>,
  private val exceptionHandlerProvider: Provider<ApiCallHandler>
) : Factory<PaymentState> {
  /**
   * Providers are resolved in constructor argument order, and checkNotNullFromProvides throws if
   * the built value is null.
   */
  public override fun `get`(): PaymentState = Preconditions.checkNotNullFromProvides(PaymentState((repositoryProvider.get()),
      (storageProvider.get()), (exceptionHandlerProvider.get())))
}
