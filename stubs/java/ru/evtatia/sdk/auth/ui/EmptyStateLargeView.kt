// Stand-in for the auth SDK's EmptyStateLargeView (ru.evtatia.sdk.auth.ui): a full-size state view
// with one action button, whose clicks go to the action listener.
package ru.evtatia.sdk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout

class EmptyStateLargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val actionButton = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(actionButton)
    }

    fun setActionListener(listener: () -> Unit) {
        actionButton.setOnClickListener { listener() }
    }
}
