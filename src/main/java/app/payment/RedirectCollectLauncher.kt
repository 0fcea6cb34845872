/*
 * Collects redirect events from a flow only while the activity is at least in the given lifecycle
 * state. repeatOnLifecycle cancels collection when the activity drops below that state and
 * restarts it on return. Each event goes through a fresh RedirectEventHandler; the scope argument
 * is not read.
 */
package app.payment

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import spay.sdk.RedirectActivity

internal class RedirectCollectLauncher(
    private val activity: AppCompatActivity,
    private val state: Lifecycle.State,
    private val flow: Flow<ConsumableEvent<RedirectEvent>>,
    private val redirectActivity: RedirectActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        activity.repeatOnLifecycle(state) {
            flow.collect(RedirectEventCollector(redirectActivity))
        }
    }
}

internal class RedirectEventCollector(
    private val redirectActivity: RedirectActivity
) : FlowCollector<ConsumableEvent<RedirectEvent>> {

    override suspend fun emit(value: ConsumableEvent<RedirectEvent>) {
        val block = RedirectEventHandler(redirectActivity)
        // each event is delivered only once
        if (!value.hasBeenHandled) {
            // The flag is set before the handler runs, so the event stays consumed even if
            // handling suspends or throws.
            value.hasBeenHandled = true
            block.invoke(value.content)
        }
    }
}
