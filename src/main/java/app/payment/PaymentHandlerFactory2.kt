/*
 * Dagger factory that builds a PaymentRepository. It reads the API, storage, BNPL handler and
 * exception handler from their providers, then passes them to the constructor in that order. Each
 * get() call builds a new repository.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
internal class PaymentHandlerFactory2(
    private val module: FingerprintModule2,
    private val apiProvider: SPayRepositoryProvider,
    private val storageProvider: Provider<SPayStorage>,
    private val bnplHandlerProvider: Provider<BnplHandler>,
    private val exceptionHandlerProvider: ExceptionHandlerProvider
) : Factory<PaymentRepository> {

    /**
     * Every provider is queried on each call. A provider that throws stops the build before the
     * repository is created.
     */
    override fun get(): PaymentRepository {
        val api = apiProvider.get()
        val storage = storageProvider.get()
        val bnplHandler = bnplHandlerProvider.get()
        val exceptionHandler = exceptionHandlerProvider.get()
        // Throws NullPointerException if the constructed repository is null.
        return Preconditions.checkNotNullFromProvides(PaymentRepository(api, storage, bnplHandler, exceptionHandler))
    }

}
