/*
 * WebView client that blocks loading of any URL containing the agreement view model's current
 * redirect URL by returning true. When no redirect URL is set, every load proceeds normally.
 */
package app.payment

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class UrlOverrideWebViewClient(private val viewModelProvider: ShareAgreementSheet) :
    WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // The cast throws if the sheet's view model is not an AgreementViewModel.
        val viewModel = viewModelProvider.viewModel as AgreementViewModel
        val redirectUrl = viewModel.redirectUrl.value
        return if (redirectUrl != null) request?.url?.toString().toString().contains(redirectUrl) else false
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        // This is the same check as the request-based overload, for callers that still use the
        // string-URL callback.
        val viewModel = viewModelProvider.viewModel as AgreementViewModel
        val redirectUrl = viewModel.redirectUrl.value
        return if (redirectUrl != null) url.toString().contains(redirectUrl) else false
    }
}
