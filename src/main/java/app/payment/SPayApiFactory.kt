/*
 * Dagger factory that creates the SPayApi Retrofit service from the provided Retrofit instance.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import retrofit2.Retrofit

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
internal class SPayApiFactory(
  val module: NetworkModule,
  private val retrofitProvider: Provider<Retrofit>,
) : Factory<SPayApi> {
  /**
   * Each call asks the provider for Retrofit and creates a service from it. A null result fails
   * the non-null provides check.
   */
  override fun get(): SPayApi = Preconditions.checkNotNullFromProvides<SPayApi>(retrofitProvider.get().create(SPayApi::class.java))
}
