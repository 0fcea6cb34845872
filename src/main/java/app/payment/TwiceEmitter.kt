/*
 * A flow body that emits null to its collector exactly twice, then completes.
 */
package app.payment

import kotlinx.coroutines.flow.FlowCollector

internal class TwiceEmitter : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        repeat(2) {
            collector.emit(null)
        }
    }
}
