/*
 * Base view model that ties a countdown timer to lifecycle events: the timer is built on
 * ON_CREATE, started on ON_START and cancelled on ON_PAUSE. Callers reach it through the
 * CallbackHolder duration setter and close action.
 */
package app.payment

internal abstract class CountdownViewModel(
    dynatraceUtil: DynatraceUtil, sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder
) : BnplBaseViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil), CallbackHolder {
    internal var timeoutMs = 4000L
    /**
     * Changing timeoutMs only affects timers built later, because ON_CREATE passes the current
     * value into the new timer.
     */
    private val durationSetter: (Long) -> Unit = { timeoutMs = it }
    val intervalMs = 1000L
    internal lateinit var timer: ActionCountDownTimer
    /**
     * Reads the lateinit timer, so invoking it before ON_CREATE throws. It cancels the timer
     * first, then runs the optional cancel callback and the registered callbacks.
     */
    private val cancelAction: () -> Unit = {
        timer.cancel()
        cancelCallback?.invoke()
        invokeCallbacks()
    }

    override fun onEvent(event: BaseSPayViewModel.LifecycleEvent) {
        super.onEvent(event)
        when (event) {
            BaseSPayViewModel.LifecycleEvent.ON_CREATE -> timer =
                ActionCountDownTimer(
                    timeoutMs,
                    intervalMs,
                    LongCallbackInvoker(this),
                    DelegatingAction(this)
                )

            BaseSPayViewModel.LifecycleEvent.ON_START -> timer.start()
            BaseSPayViewModel.LifecycleEvent.ON_PAUSE -> timer.cancel()
            else -> {}
        }
    }

    override fun getDurationListener(): (Long) -> Unit {
        return durationSetter
    }

    override fun getCloseAction(): () -> Unit {
        return cancelAction
    }
}
