/*
 * Parcelable wrapper for an optional suspend block, which is marked to be skipped when parcelling.
 */
package app.payment

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class SuspendAction(
    @IgnoredOnParcel
    val block: (suspend () -> Unit)? = null
) : Parcelable
