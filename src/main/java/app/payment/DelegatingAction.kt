/*
 * Looks up the holder's close action on each call and runs it.
 */
package app.payment

internal class DelegatingAction(
    private val callbackHolder: CallbackHolder
) : () -> Unit {
    override fun invoke() {
        callbackHolder.closeAction.invoke()
    }
}
