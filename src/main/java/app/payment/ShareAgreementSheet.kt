/*
 * A bottom sheet that shows an agreement page in a WebView, lets the user share its link through
 * the system chooser, and closes on request. createBinding inflates and checks the layout,
 * createState reads the "URI" bundle entry into the view model's arguments, and inject takes the
 * view model provider from the payment subcomponent. setupWebView wires the click handlers and the
 * WebView. The handlers write events into view model state, and observeState collects four view
 * model flows only while the fragment is STARTED.
 */
package app.payment

import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import ru.evtatia.sdk.kassa.payments.R
import spay.sdk.view.SPayButton
import timber.log.Timber

internal class ShareAgreementSheet : BaseStateBindingFragment<AgreementViewModel, AgreementBinding, AgreementViewModel.AgreementArgs>() {

    override fun inject() {
        val component = SPayButton.paymentSubComponent
        // If there is no subcomponent, viewModelProvider is left unassigned. The cast throws a
        // ClassCastException if the component is not a PaymentSubComponentImpl.
        if (component != null) {
            viewModelProvider = (component as PaymentSubComponentImpl).agreementViewModelProvider.get()
        }
    }

    override fun setupWebView() {
        // The listeners use binding, so the binding must already exist when this runs.
        bindClickListeners()

        binding.webView.apply {
            settings.javaScriptEnabled = false
            settings.allowFileAccess = false
            webChromeClient = WebChromeClient()

            // Page navigation is handed to UrlOverrideWebViewClient, which is given this fragment.
            webViewClient = UrlOverrideWebViewClient(this@ShareAgreementSheet)
        }
    }

    override fun observeState() {
        lifecycleScope.launch {
            // repeatOnLifecycle cancels collection below STARTED and restarts it on return, so the
            // latest value of a replaying flow can arrive again. The handled flags stop one-shot
            // events from running twice.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Null values are skipped. Every non-null URL is loaded, including the same URL
                // again after a restart.
                viewModel.url.filterNotNull().collect { url ->
                    binding.webView.loadUrl(url)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.shareMessage.filterNotNull().collect { event ->
                    // Each event is handled only once
                    if (!event.handled) {
                        // The event is marked before the activity starts, so a failure is not
                        // retried on a later collection.
                        event.handled = true
                        val content = event.content
                        try {
                            val intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                type = "text/plain"
                                // The UiText is resolved with a context. requireContext throws if
                                // the fragment is detached.
                                putExtra(Intent.EXTRA_TEXT, content.build(requireContext()))
                            }
                            startActivity(
                                Intent.createChooser(
                                    intent,
                                    getString(R.string.spay_bnpl_share_link_choose_application),
                                ),
                            )
                        } catch (e: Exception) {
                            // Any exception from building or starting the chooser is logged and
                            // swallowed.
                            Timber.e(e)
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.closeEvent.filterNotNull().collect { event ->
                    if (!event.handled) {
                        event.handled = true
                        // The close event's content goes to a new BnplSheetLauncher bound to this
                        // fragment.
                        BnplSheetLauncher(this@ShareAgreementSheet).invoke(event.content)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.title.filterNotNull().collect { title ->
                    binding.titleText.text = title
                }
            }
        }
    }

    override fun createBinding(): AgreementBinding {
        val root = layoutInflater.inflate(R.layout.spay_bnpl_bottom_sheet_agreement, null, false)
        // Every required view is checked, including those not kept in the binding
        var id = R.id.sbbsa_apiv_share_icon
        val shareButton = ViewBindings.findChildViewById<AppCompatImageView>(root, id)
        if (shareButton != null) {
            // This cast assumes the layout root is a RelativeLayout.
            val rootLayout = root as RelativeLayout
            id = R.id.sbbsa_tv_btn_return_label
            // The return label is only checked for presence and is not stored in the binding.
            if (ViewBindings.findChildViewById<AppCompatTextView>(root, id) != null) {
                id = R.id.sbbsa_tv_title
                val titleText = ViewBindings.findChildViewById<TextView>(root, id)
                if (titleText != null) {
                    id = R.id.sbbsa_сv_btn_return
                    val closeButton = ViewBindings.findChildViewById<CardView>(root, id)
                    if (closeButton != null) {
                        id = R.id.sbbsa_wv_content
                        val webView = ViewBindings.findChildViewById<WebView>(root, id)
                        if (webView != null) {
                            id = R.id.spay_sbbsa_fl_header_container
                            // The header container is also only checked, not stored.
                            if (ViewBindings.findChildViewById<FrameLayout>(root, id) != null) {
                                return AgreementBinding(
                                    view = rootLayout,
                                    shareButton = shareButton,
                                    titleText = titleText,
                                    closeButton = closeButton,
                                    webView = webView,
                                )
                            }
                        }
                    }
                }
            }
        }
        // For example, if only the title view is absent, id is still sbbsa_tv_title and the
        // message names that resource.
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun Bundle.createState(): AgreementViewModel.AgreementArgs =
        AgreementViewModel.AgreementArgs(url = getString("URI"))

    override fun viewModelClass(): Class<AgreementViewModel> = AgreementViewModel::class.java

    fun bindClickListeners() {
        binding.shareButton.setOnClickListener {
            // Tapping share does nothing while url is null. Otherwise the current URL fills the
            // share message resource's argument.
            viewModel.url.value?.let {
                viewModel.shareMessageState.value = Event(
                    UiText.Resource(
                        R.string.spay_bnpl_share_link_message,
                        args = listOf(it),
                    ),
                )
            }
        }
        binding.closeButton.setOnClickListener {
            // Each tap creates a fresh Event, so a repeated close is not hidden by an earlier
            // handled flag.
            viewModel.closeState.value = Event(true)
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0
    }
}
