/*
 * Stores an action handler, its data and a dispatcher so the action can run later with a single
 * suspend call.
 */
package app.payment

import kotlinx.coroutines.CoroutineDispatcher

class ProcessActionLambda(
    private val actionHandler: ActionUseCase,
    private val actionData: ActionData,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke() {
        actionHandler.process(actionData, dispatcher)
    }
}
