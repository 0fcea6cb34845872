// Stand-in for the March MVI library's feature view model and its observe() (ru.evtatia.sdk.march):
// holds a state, runs the business logic on each accepted action, hands effects to the observer and
// runs commands through the command processor (a non-null result is accepted as the next action).
package ru.evtatia.sdk.march

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class FeatureViewModel<S, A, E, C>(
    val feature: String,
    initialState: Triple<S, E?, C?>,
    private val businessLogic: (S, A) -> Triple<S, E?, C?>,
    private val commandProcessor: suspend (C) -> Any?
) : ViewModel() {

    private val mutableState = MutableStateFlow(initialState.first)
    private val effectChannel = Channel<E>(Channel.UNLIMITED)

    val state: StateFlow<S> = mutableState

    init {
        dispatch(initialState)
    }

    fun accept(action: A) {
        dispatch(businessLogic(mutableState.value, action))
    }

    internal fun effects() = effectChannel.receiveAsFlow()

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(next: Triple<S, E?, C?>) {
        mutableState.value = next.first
        next.second?.let { effectChannel.trySend(it) }
        next.third?.let { command ->
            viewModelScope.launch {
                commandProcessor(command)?.let { accept(it as A) }
            }
        }
    }
}

/** Delivers every state and effect to the owner while it is alive; onClear runs when it is destroyed. */
fun <S, A, E, C> FeatureViewModel<S, A, E, C>.observe(
    owner: LifecycleOwner,
    onState: (S) -> Unit,
    onEffect: (E) -> Unit,
    onClear: () -> Unit
) {
    owner.lifecycleScope.launch {
        try {
            launch { effects().collect { onEffect(it) } }
            state.collect { onState(it) }
        } finally {
            onClear()
        }
    }
}
