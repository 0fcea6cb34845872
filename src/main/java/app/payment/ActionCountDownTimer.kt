/*
 * Adapts Android's CountDownTimer so each tick passes the remaining milliseconds to an optional
 * callback, and finishing runs the given close action.
 */
package app.payment

import android.os.CountDownTimer

internal class ActionCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    val onTickAction: LongCallbackInvoker?,
    val onFinishTimerAction: DelegatingAction
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        onFinishTimerAction.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTickAction?.invoke(millisUntilFinished)
    }
}
