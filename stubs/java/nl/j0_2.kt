// Stand-in for the obfuscated coroutine delay (nl.j0_2.a): suspends for the given milliseconds.
package nl

import kotlinx.coroutines.delay

object j0_2 {

    suspend fun a(timeMillis: Long) = delay(timeMillis)
}
