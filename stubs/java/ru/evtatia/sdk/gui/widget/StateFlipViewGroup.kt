// Stand-in for the GUI kit's StateFlipViewGroup (ru.evtatia.sdk.gui.widget): shows one child at a
// time; next() moves to the following child, back() to the previous one, both stopping at the ends.
package ru.evtatia.sdk.gui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewAnimator

class StateFlipViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewAnimator(context, attrs) {

    fun next() {
        if (displayedChild < childCount - 1) displayedChild += 1
    }

    fun back() {
        if (displayedChild > 0) displayedChild -= 1
    }
}
