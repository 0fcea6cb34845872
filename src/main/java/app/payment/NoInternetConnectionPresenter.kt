package app.payment

import javax.inject.Inject

class NoInternetConnectionPresenter @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder
) :
    BnplBaseViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil) {

    /**
     * Stays null until onResult receives args that carry a listener.
     */
    var listener: SuspendAction? = null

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
