/*
 * Dagger factory that builds a new SPayStatusUseCase from the repository and call handler
 * providers on every get call.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
class SPayDomainModule_ProvideFactory(
    val module: SPayDomainModule,
    sPayRepository: SPayRepositoryFactory,
    val exceptionHandler: ApiCallHandlerFactory
) : Factory<SPayStatusUseCase> {

    /**
     * Storing the factory as Provider<SPayRepository> lets get read the repository without a cast.
     */
    val sPayRepository: Provider<SPayRepository> = sPayRepository

    override fun get(): SPayStatusUseCase {
        val repository = sPayRepository.get()
        val handler = exceptionHandler.get() as ApiCallHandler
        return Preconditions.checkNotNullFromProvides(SPayStatusUseCase(repository, handler))
    }
}
