/*
 * Adapts the holder's duration listener into a (Long) -> Unit, reading it on each call.
 */
package app.payment

internal class LongCallbackInvoker( private val source: CallbackHolder) : (Long) -> Unit {
    override fun invoke(value: Long) {
        source.durationListener.invoke(value)
    }
}
