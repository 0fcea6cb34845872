// Stand-in for the ZaltaFen sign-in SDK's helpers (zaltafen.sdk.auth.utils): the partner app's channel
// (its package name), the day of year of a time in millis, a case-insensitive map lookup and a
// lowercased copy of a set.
package zaltafen.sdk.auth.utils

import android.content.Context
import java.util.Calendar
import java.util.Locale

internal fun Context.getChannel(): String = packageName

internal fun Long.dayOfYear(): Int =
    Calendar.getInstance().apply { timeInMillis = this@dayOfYear }.get(Calendar.DAY_OF_YEAR)

internal fun Map<String, String>.getToLowerCase(key: String): String? =
    entries.firstOrNull { it.key.lowercase(Locale.ROOT) == key.lowercase(Locale.ROOT) }?.value

internal fun Set<String>.toLowerCase(): Set<String> =
    mapTo(HashSet()) { it.lowercase(Locale.ROOT) }
