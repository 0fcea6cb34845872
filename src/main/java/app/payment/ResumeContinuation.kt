/*
 * Continuation for PaymentViewModel.requestListOfCardsWithPurchase. When resumed it stores the
 * result and sets the sign bit of label, then re-enters that method with null arguments, passing
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.payment

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumeContinuation(@JvmField val owner: PaymentViewModel, completion: Continuation<ResumeContinuation>?) : ContinuationImpl(completion as? Continuation<Any?>) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Integer.MIN_VALUE;
        return owner.requestListOfCardsWithPurchase(null, null, this)
    }

}
