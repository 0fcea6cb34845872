/*
 * Base view model for payment screens that holds an analytics tracker, a payment state and two
 * optional callbacks set from outside. A cancel lifecycle event records a manual-close action and
 * then runs the callbacks. Other events do nothing unless a subclass overrides onEvent.
 */
package app.payment

import androidx.lifecycle.ViewModel

abstract class BaseSPayViewModel(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState
) : ViewModel() {
    val dynatraceUtil: DynatraceUtil = dynatraceUtil
    var finishCallback: (() -> Unit)? = null
    val sPayDataContract: PaymentState = sPayDataContract
    var cancelCallback: (() -> Unit)? = null


    open fun onEvent(event: LifecycleEvent) {
        if (event == LifecycleEvent.ON_CANCEL) {
            dynatraceUtil.trackAction(AnalyticsEvent.MANUALLY_CLOSED, null)
            invokeCallbacks()
        }
    }

    open fun onResult(result: ResultListener?) {
    }

    protected fun reportAction(actionName: AnalyticsEvent) {
        dynatraceUtil.trackAction(actionName, null)
    }

    /**
     * Cancel runs before finish, and either one is skipped while it is null.
     */
    open fun invokeCallbacks() {
        cancelCallback?.invoke()
        finishCallback?.invoke()
    }

    interface ResultListener

    enum class LifecycleEvent {
        ON_CANCEL,
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }
}
