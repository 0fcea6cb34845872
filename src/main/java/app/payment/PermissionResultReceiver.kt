/*
 * One-shot receiver that passes a permission denied or granted action string to a callback and
 * then unregisters itself.
 */
package app.payment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class PermissionResultReceiver(
    private val resultCallback: (String) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "action_permissions_denied" -> {
                resultCallback.invoke("action_permissions_denied")
                // Unregistering after either result means later broadcasts are not delivered.
                // Other actions are ignored and leave the receiver registered.
                context.unregisterReceiver(this)
            }
            "action_permissions_granted" -> {
                resultCallback.invoke("action_permissions_granted")
                context.unregisterReceiver(this)
            }
        }
    }
}
