// Stand-in for the SPay SDK's text helpers (app.payment.ShareTextBuilder, UiText.build): a UiText becomes the
// string it stands for in a context.
package app.payment

import android.content.Context

fun UiText.build(context: Context): String = when (this) {
    is UiText.Resource -> context.getString(resId, *args.toTypedArray())
    is UiText.Text -> text.toString()
}

object ShareTextBuilder {
    /** Without a context only a literal text can be built; a resource text is then empty. */
    fun build(text: UiText, context: Context?): String = when {
        context != null -> text.build(context)
        text is UiText.Text -> text.text.toString()
        else -> ""
    }
}
