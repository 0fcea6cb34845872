/*
 * Dagger factory that builds a DataContractHolder around the PaymentState from its provider on
 * each get call; the module field is kept but not used when building.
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
class DataContractFactory(
    private val module: DataContractModule,
    private val dataContractProvider: Provider<PaymentState>
) : Factory<DataContractHolder> {
    override fun `get`(): DataContractHolder {
        val instance = DataContractHolder(dataContractProvider.get())
        // Throws if the built holder is null, so callers never receive null from this factory.
        return Preconditions.checkNotNullFromProvides(instance)
    }
}
