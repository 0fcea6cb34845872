/*
 * Turns each RedirectEvent into a UI action on the RedirectActivity it was built with. Most events
 * open a bottom sheet, SPay renders a state, and LoginWithSberbank leaves for the bank. The class
 * is itself a (RedirectEvent) -> Unit, so an instance can be passed wherever such a callback is
 * taken. Every sheet goes through showBottomSheetExclusive with the activity's
 * supportFragmentManager and a string tag, and any data a sheet needs travels in its arguments
 * bundle.
 */
package app.payment

import android.net.Uri
import androidx.core.os.bundleOf
import spay.sdk.RedirectActivity
import timber.log.Timber

class RedirectEventHandler(private val activity: RedirectActivity) : (RedirectEvent) -> Unit {
    override fun invoke(update: RedirectEvent) {
        when (update) {
            is RedirectEvent.CardsChecked -> update.handle()
            is RedirectEvent.RetryWithoutBnpl -> activity.showRetryWithoutBnplBottomSheet()
            is RedirectEvent.TryAgain -> activity.showNoInternetBottomSheet(update.action)
            is RedirectEvent.SPay -> activity.renderState(update.state)
            is RedirectEvent.LoginWithSberbank -> activity.loginToBank(update.uri)
            is RedirectEvent.Unhandled -> Unit
            is RedirectEvent.Loading -> activity.showLoading(
                text = update.status.text,
                tag = update.status.tag
            )
            // Idle, like Unhandled, leaves the screen as it is.
            RedirectEvent.Idle -> Unit
        }
    }

    private fun RedirectEvent.CardsChecked.handle() {
        // The tag uses the same noCards test as the fragment, so noCards = true gives
        // NoCardsBottomSheetFragment under the tag NoCardsBottomSheetFragment; keep both choices
        // in step.
        val tag = if (noCards) "NoCardsBottomSheetFragment" else "OrderBottomSheetFragment"
        showBottomSheetExclusive(
            fragment = if (noCards) NoCardsBottomSheetFragment() else OrderBottomSheetFragment(),
            fm = activity.supportFragmentManager,
            tag = tag
        )
    }

    private fun RedirectActivity.showRetryWithoutBnplBottomSheet() {
        showBottomSheetExclusive(
            fragment = RetryWithoutBnplBottomSheetFragment(),
            fm = supportFragmentManager,
            tag = "RETRY_WITHOUT_BNPL_BOTTOM_SHEET_FRAGMENT"
        )
    }

    private fun RedirectActivity.showNoInternetBottomSheet(action: suspend () -> Unit) {
        showBottomSheetExclusive(
            fragment = NoInternetBottomSheetFragment().apply {
                // The retry lambda is wrapped in SuspendAction so it can go into the Bundle under
                // TryAgainActionKey.
                arguments = bundleOf("TryAgainActionKey" to SuspendAction(action))
            },
            fm = supportFragmentManager,
            tag = "NoInternetConnectionBottomSheetFragment"
        )
    }

    private fun RedirectActivity.showLoading(text: UiText, tag: String) {
        showBottomSheetExclusive(
            fragment = LoadingBottomSheetFragment().apply {
                // The UiText is built with the activity before it is stored, so the sheet receives
                // the built value under LoadingText.
                arguments = bundleOf("LoadingText" to ShareTextBuilder.build(text, activity))
            },
            fm = supportFragmentManager,
            tag = tag
        )
    }

    private fun RedirectActivity.loginToBank(uri: Uri) {
        // Close the bottom sheet currently on top before leaving for the bank
        if (supportFragmentManager.fragments.isNotEmpty()) {
            (supportFragmentManager.fragments.last() as? BaseBottomSheetFragment)?.dismiss()
        }
        Timber.i("LOGIN TO THE BANK : $uri")
        // Any DEFAULT_VALUE other than 6 signs in through zaltaFenLoginManager with the uri;
        // exactly 6 skips the login and opens card selection instead.
        if (SdkConstants.DEFAULT_VALUE != 6) {
            zaltaFenLoginManager.loginWithSberbankID(this, uri)
        } else {
            showBottomSheetExclusive(
                fragment = CardSelectionBottomSheetFragment(),
                fm = supportFragmentManager,
                tag = "CardSelectionBottomSheetFragment"
            )
        }
    }
}
