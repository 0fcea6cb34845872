/*
 * A Dagger factory that builds a new SPayCardsInteractor on each get() call from the repository
 * and exception-handler providers; the module is not used here.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class SPayInteractorFactory(
    private val module: FingerprintModule2,
    private val sPayRepositoryProvider: SPayRepositoryProvider,
    private val exceptionHandlerProvider: ExceptionHandlerProvider
) : Factory<SPayCardsInteractor> {
    override fun get(): SPayCardsInteractor {
        val sPayRepository = sPayRepositoryProvider.get()
        // The value from the handler provider must be an ApiCallHandler, or this cast throws
        // ClassCastException.
        val exceptionHandler = exceptionHandlerProvider.get() as ApiCallHandler
        // checkNotNullFromProvides throws if the built interactor is null.
        return Preconditions.checkNotNullFromProvides(SPayCardsInteractor(sPayRepository, exceptionHandler))
    }
}
