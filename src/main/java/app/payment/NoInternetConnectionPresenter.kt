package app.payment

import javax.inject.Inject

internal class NoInternetConnectionPresenter @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder
) :
    BnplBaseViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil) {

    /**
     * Stays null until onResult receives args that carry a listener.
     */
    var listener: SuspendAction? = null

    /** Closing the sheet is the presenter's finish, which the sheet sets up. */
    val onClose: (() -> Unit)?
        get() = finishCallback

    /** Runs the action the sheet was opened with again. */
    suspend fun tryAgain() {
        listener?.block?.invoke()
    }

    /**
     * A null result leaves listener unchanged; any type other than NoInternetConnectionArgs throws
     * IllegalStateException.
     */
    override fun onResult(result: ResultListener?) {
        if (result == null) return
        listener = when (result) {
            is NoInternetConnectionArgs -> result.listener
            else -> throw IllegalStateException("No arguments passed to ${NoInternetConnectionPresenter::class.java.simpleName}: $result")
        }
    }

    data class NoInternetConnectionArgs(val listener: SuspendAction?):
        ResultListener
}
