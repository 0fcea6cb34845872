/*
 * Builds ViewModels by exact class lookup in an injected map of providers.
 */
package app.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory<T>
@Inject
constructor(
    private val viewModels: @JvmSuppressWildcards Map<Class<out ViewModel?>, Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The class must be a key in the map exactly; subclasses or supertypes don't match.
        return viewModels[modelClass]?.get() as T
    }

}
