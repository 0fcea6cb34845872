/*
 * Pairs a device security verdict with the failed check parameters, kept in insertion order.
 */
package app.payment

import java.util.LinkedHashMap

data class DeviceCheckResult(
    val isSecure: Boolean,
    val notSuccessParams: LinkedHashMap<out Any, Any?>
)
