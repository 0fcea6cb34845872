/*
 * Builds a callback that shows a new BNPL bottom sheet only when passed true; false does nothing.
 */
package app.payment

internal fun BnplSheetLauncher(fragment: ShareAgreementSheet) = { show: Boolean ->
    if (show) {
        // Goes through the sheet fragment's parent manager under a fixed tag.
        showBottomSheetExclusive(
            BnplBottomSheetFragment(),
            fragment.parentFragmentManager,
            "BNPL_BOTTOM_SHEET_FRAGMENT",
        )
    }
}
