// Stand-in for the SPay SDK's BNPL agreement sheet model and binding (app.payment.AgreementViewModel,
// AgreementBinding), as ShareAgreementSheet and UrlOverrideWebViewClient use them: the agreement's URL comes from the
// sheet's arguments, its title from the page titles in PaymentState.headers (PageTitleFetcher fills them in), and the
// share and close buttons post events that the sheet handles once.
package app.payment

import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

internal class AgreementViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState
) : BaseSPayViewModel(dynatraceUtil, sPayDataContract) {

    data class AgreementArgs(val url: String?) : ResultListener

    private val mutableUrl = MutableStateFlow<String?>(null)
    val url: StateFlow<String?> = mutableUrl.asStateFlow()

    val title: StateFlow<String?> = url.combine(sPayDataContract.headers) { url, titles -> url?.let { titles[it] } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** A page whose address contains this one ends the agreement; none is set by default. */
    val redirectUrl = MutableStateFlow<String?>(null)

    val shareMessageState = MutableStateFlow<Event<UiText>?>(null)
    val shareMessage: StateFlow<Event<UiText>?> = shareMessageState.asStateFlow()

    val closeState = MutableStateFlow<Event<Boolean>?>(null)
    val closeEvent: StateFlow<Event<Boolean>?> = closeState.asStateFlow()

    override fun onResult(result: ResultListener?) {
        if (result is AgreementArgs) mutableUrl.value = result.url
    }
}

class AgreementBinding(
    val view: RelativeLayout,
    val shareButton: AppCompatImageView,
    val titleText: TextView,
    val closeButton: CardView,
    val webView: WebView
) : ViewBinding {
    override fun getRoot() = view
}
