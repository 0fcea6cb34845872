/*
 * A clickable text span for a link in the BNPL bottom sheet. On click, it records an analytics
 * event for the link type and asks the view model to open the link's URI. The link is drawn in the
 * bank's green colour with no underline.
 */
package app.payment

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import ru.evtatia.sdk.kassa.payments.R

internal class LinkClickableSpan(
    private val fragment: BnplBottomSheetFragment,
    private val actionType: Int,
    private val uri: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The cast throws ClassCastException if the fragment's view model is not a BnplViewModel.
        val viewModel = fragment.viewModel as BnplViewModel
        // 0 is the contract link, 1 the agreement link; other types are not tracked
        when (actionType) {
            0 -> viewModel.sendEvent(AnalyticsEvent.PAY_WITH_BNPL_CONTRACT_VIEW)
            1 -> viewModel.sendEvent(AnalyticsEvent.PAY_WITH_BNPL_AGREEMENT_VIEW)
        }
        // The open event is sent for every action type, including untracked ones. Wrapping it in a
        // ConsumableEvent lets observers tell whether it was already handled.
        viewModel.navigationFlow.value = ConsumableEvent(BnplViewModel.BnplNavigationEvent.OpenAgreementEvent(uri))
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ResourcesCompat.getColor(fragment.resources, R.color.spay_main_bank_green_color, null)
        // Turns off the underline that ClickableSpan draws by default.
        ds.isUnderlineText = false
    }
}
