/*
 * Dagger factory that builds the repository use case from a repository, a storage and an exception
 * handler, each supplied by its own provider.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
class SPayUseCaseFactory(
  val module: FingerprintModule2,
  private val sPayRepositoryProvider: Provider<SPayRepository>,
  private val sPayStorageProvider: Provider<SPayStorage>,
  private val exceptionHandlerProvider: Provider<ExceptionHandler>,
) : Factory<SPayRepositoryUseCase> {
  /**
   * Each call reads all three providers and constructs a new use case, passing the values in
   * constructor order.
   */
  override fun get(): SPayRepositoryUseCase = Preconditions.checkNotNullFromProvides<SPayRepositoryUseCase>(SPayRepositoryUseCase(sPayRepositoryProvider.get(), sPayStorageProvider.get(), exceptionHandlerProvider.get()))
}
