/*
 * Shows a bottom sheet for a lost connection with cancel and try-again buttons. Dependencies come
 * from the payment subcomponent held by SPayButton. The retry action arrives as a Parcelable
 * argument and is wrapped into the presenter args. Both buttons ignore fast repeat taps. Cancel,
 * back-press and try-again all call the presenter's onClose hook, and try-again then runs the
 * retry in the presenter's viewModelScope.
 */
package app.payment

import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import app.payment.NoInternetConnectionPresenter.NoInternetConnectionArgs
import kotlinx.coroutines.launch
import spay.sdk.view.SPayButton

internal class NoInternetBottomSheetFragment : BaseBottomSheet<
        SuspendAction,
        ViewBinding,
        NoInternetConnectionArgs,
        NoInternetConnectionPresenter
        >(){
    override val viewModelClass = NoInternetConnectionPresenter::class.java

    override fun injectDependencies() {
        // If no subcomponent is set, viewModelProvider is not assigned here.
        SPayButton.paymentSubComponent?.let {
            viewModelProvider = (it as PaymentSubComponentImpl).viewModelFactoryProvider.get()
        }
    }

    override fun inflateBinding(): ViewBinding {
        val inflate = SpayBottomSheetNoInternetBinding.inflate(layoutInflater)
        return inflate
    }

    override fun parseArgs(args: Bundle): NoInternetConnectionArgs {
        // A missing key gives null, so the args may hold no action.
        val action = args.getParcelable<SuspendAction>("TryAgainActionKey")
        return NoInternetConnectionArgs(action)
    }

    override fun bindListeners() {
        with(binding as SpayBottomSheetNoInternetBinding) {
            // The lambda captures this local, so the last-click time persists between clicks.
            var lastCancelClickTime = 0L
            spayCvNoInternetCancelButton.setOnClickListener {
                // Ignore repeated taps within 400 ms
                val elapsedRealtime = SystemClock.elapsedRealtime()
                if (elapsedRealtime - lastCancelClickTime < 400L) return@setOnClickListener
                lastCancelClickTime = SystemClock.elapsedRealtime()
                viewModel.onClose?.invoke()
            }
            var lastTryAgainClickTime = 0L
            spayCvTryAgainButton.setOnClickListener {
                // Ignore repeated taps within 400 ms
                val elapsedRealtime = SystemClock.elapsedRealtime()
                if (elapsedRealtime - lastTryAgainClickTime < 400L) return@setOnClickListener
                lastTryAgainClickTime = SystemClock.elapsedRealtime()
                val presenter = viewModel
                presenter.onClose?.invoke()
                presenter.viewModelScope.launch { presenter.tryAgain() }
            }
        }
    }

    // A back-press or outside-tap dismissal reports closure the same way the cancel button does.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.onClose?.invoke()
    }

}
