/*
 * Shows the no-internet bottom sheet under Robolectric in a bare FragmentActivity and checks its
 * two buttons. showSheet builds a NoInternetConnectionPresenter, wraps it in a ViewModelFactory
 * and installs that factory as the payment sub-component. It then shows the sheet with a retry
 * action that counts into retries and idles the main looper past the tap guard. Each test clicks
 * one button, idles again and reads the counter and the dialog. endPaymentSession clears the
 * sub-component after every test.
 */
package app.payment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.kassa.payments.R
import spay.sdk.view.SPayButton

/**
 * The payment SDK's "no internet" sheet, shown in a host activity with its presenter from the payment
 * sub-component: it offers to try again or to cancel; trying again closes it and reruns the action it was
 * opened with, cancelling closes it and reruns nothing.
 */
@RunWith(RobolectricTestRunner::class)
class NoInternetBottomSheetFragmentTest {

    /**
     * Counts runs of the action passed in the arguments. JUnit makes a new instance for each test,
     * so it starts at 0 in each one.
     */
    private var retries = 0

    @After
    fun endPaymentSession() {
        // Runs after each test, whether it passed or failed. The sub-component is set on the
        // button class itself, so without this one test's factory would carry into the next.
        SPayButton.clearSubComponent()
    }

    private fun showSheet(): NoInternetBottomSheetFragment {
        val state = PaymentStateImpl()
        val presenter = NoInternetConnectionPresenter(DynatraceUtil(), state, DataContractHolder(state))
        // Maps only the presenter class, to a provider that returns the single presenter built
        // above, so a request for NoInternetConnectionPresenter gets this instance.
        val factory = ViewModelFactory<Any>(
            mapOf<Class<out ViewModel?>, Provider<ViewModel>>(NoInternetConnectionPresenter::class.java to Provider { presenter })
        )
        SPayButton.paymentSubComponent = PaymentSubComponentImpl(Provider { factory })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = NoInternetBottomSheetFragment().apply {
            // The try-again test expects this action to run exactly once per click on the retry
            // button.
            arguments = bundleOf("TryAgainActionKey" to SuspendAction { retries++ })
        }
        sheet.show(activity.supportFragmentManager, "NoInternetConnectionBottomSheetFragment")
        // past the sheet's 400 ms guard against repeated taps
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        return sheet
    }

    @Test
    fun tryAgainClosesTheSheetAndRerunsTheAction() {
        val sheet = showSheet()
        val dialog = sheet.requireDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Нет соединения с интернетом", dialog.requireViewById<TextView>(R.id.spay_tv_no_internet_title).text.toString())
        assertNotNull(dialog.requireViewById<View>(R.id.spay_cv_no_internet_cancel_button))

        dialog.requireViewById<View>(R.id.spay_cv_try_again_button).performClick()
        // Lets the work posted by the click, such as the dismissal, run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        // One retry, and the sheet is both closed and no longer added to the fragment manager.
        assertEquals(1, retries)
        assertFalse(dialog.isShowing)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun cancelClosesTheSheetWithoutRetrying() {
        val sheet = showSheet()
        val dialog = sheet.requireDialog()

        dialog.requireViewById<View>(R.id.spay_cv_no_internet_cancel_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // 0 shows the cancel path never ran the action.
        assertEquals(0, retries)
        assertFalse(dialog.isShowing)
        assertFalse(sheet.isAdded)
    }
}
