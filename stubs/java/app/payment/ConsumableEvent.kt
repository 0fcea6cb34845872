// Stand-in for the SPay SDK's one-shot event wrapper (app.payment.ConsumableEvent), which view models post and
// screens handle once.
package app.payment

class ConsumableEvent<T>(private val value: T?) {

    var hasBeenHandled = false

    /** The content as posted; an event made without content (the "nothing yet" event) holds null. */
    @Suppress("UNCHECKED_CAST")
    val content: T
        get() = value as T

    /** The content the first time it is asked for, null afterwards. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else value.also { hasBeenHandled = true }
}
