/*
 * Builds the OpenSbol view model by passing b_2.d the feature name, an Empty initial state given
 * to m_2.a, the business logic and this processor's invoke, then casting the result to the
 * requested type.
 */
package ru.evtatia.sdk.auth.openSbol.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.evtatia.sdk.auth.openSbol.OpenSbol

import zo.b_2
import zo.m_2

internal class OpenSbolViewModelFactoryImpl : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return b_2.d(
            feature = FEATURE,
            initialState = m_2.a(OpenSbol.State.Empty),
            businessLogic = OpenSbolBusinessLogic(),
            commandProcessor = OpenSbolCommandProcessor()::invoke
        ) as T
    }

    companion object {

        const val FEATURE = "OpenSbol"
    }
}
