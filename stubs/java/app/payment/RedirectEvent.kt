// Stand-in for the SPay SDK's redirect screen events (app.payment.RedirectEvent), with exactly the cases that
// RedirectEventHandler handles.
package app.payment

import android.net.Uri

sealed class RedirectEvent {
    data class CardsChecked(val noCards: Boolean) : RedirectEvent()
    object RetryWithoutBnpl : RedirectEvent()
    class TryAgain(val action: suspend () -> Unit) : RedirectEvent()
    data class SPay(val state: SPayState) : RedirectEvent()
    data class LoginWithSberbank(val uri: Uri) : RedirectEvent()
    object Unhandled : RedirectEvent()
    data class Loading(val status: LoadingStatus) : RedirectEvent()
    object Idle : RedirectEvent()
}
