// Stand-in for the SPay SDK's redirect screen (spay.sdk.RedirectActivity), which hosts the payment sheets and is
// told the SPay state to show; app/payment's RedirectEventHandler and RedirectCollectLauncher drive it.
package spay.sdk

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.payment.SPayState

open class RedirectActivity : AppCompatActivity() {

    /** The last state rendered. */
    var renderedState: SPayState = SPayState.IdleState
        private set

    private var stateView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateView = TextView(this).also { setContentView(it) }
    }

    fun renderState(state: SPayState) {
        renderedState = state
        stateView?.text = state.toString()
    }
}
