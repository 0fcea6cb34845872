/*
 * UI text given either as a string resource with format arguments or as literal characters.
 */
package app.payment

import androidx.annotation.StringRes

sealed interface UiText {
    data class Resource(@StringRes val resId: Int, val args: List<Any?>) : UiText
    data class Text(val text: CharSequence) : UiText
}
