// Stand-in for the SPay SDK's use-case bases and request types (app.payment.BaseRequestUseCase, BaseUseCase, UseCase,
// ActionUseCase, PaymentPlan, ActionData, PurchaseParams, ListOfCardsRequestParams, PageTitleRequest). The kept
// app/payment use cases extend the bases without overriding anything, so the bases declare nothing.
package app.payment

import kotlinx.coroutines.CoroutineDispatcher

abstract class BaseRequestUseCase<T>

abstract class BaseUseCase

abstract class UseCase<P, R>

/** A payment plan the user picked (by order id or by purchase, with or without BNPL). */
interface PaymentPlan

/** The data of one order screen request. */
class ActionData : PaymentPlan

/** Runs the order screen requests of a plan. */
interface ActionUseCase {
    suspend fun execute(plan: PaymentPlan, dispatcher: CoroutineDispatcher)

    suspend fun process(actionData: ActionData, dispatcher: CoroutineDispatcher)
}

/** Parameters of a session request by purchase (only the type is named). */
class PurchaseParams

/** Parameters of a card list request (only the type is named). */
class ListOfCardsRequestParams

/** The pages whose titles PageTitleFetcher fetches. */
data class PageTitleRequest(val pages: List<String>)
