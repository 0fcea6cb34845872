/*
 * Holds the text and fragment tag that a loading bottom sheet is shown with.
 */
package app.payment

data class LoadingStatus(
    val text: UiText,
    val tag: String
)
