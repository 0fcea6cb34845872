/*
 * Dagger factory that builds a new SPayFetchUseCase from the repository, storage, BNPL handler and
 * exception handler providers on every get call. The module is held but not used.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
class PaymentRepositoryFactory(
    private val module: FingerprintModule2,
    private val sPayRepositoryProvider: Provider<PaymentApi>,
    private val sPayStorageProvider: Provider<SPayStorage>,
    private val bnplHandlerProvider: Provider<BnplHandler>,
    private val exceptionHandlerProvider: Provider<ApiCallHandler>
) : Factory<SPayFetchUseCase> {
    override fun `get`(): SPayFetchUseCase {
        // The order of the arguments must match the SPayFetchUseCase constructor.
        val instance = SPayFetchUseCase(
            sPayRepositoryProvider.`get`(),
            sPayStorageProvider.`get`(),
            bnplHandlerProvider.`get`(),
            exceptionHandlerProvider.`get`()
        )
        // Throws if the built use case is null.
        return Preconditions.checkNotNullFromProvides(instance)
    }
}
