/*
 * Retrofit interface that declares the payment HTTP calls: card lists, session status and id,
 * payment tokens, BNPL plan, order creation and remote config. Each call is a suspend function
 * that returns Response, so the caller reads the HTTP status and the converted body from it. Every
 * call except the remote config passes the caller's Authorization header value unchanged.
 */
package app.payment

import kotlin.Unit
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import spay.sdk.RemoteConfigDto
import spay.sdk.domain.model.request.ListOfCardsWithOrderIdRequestBody
import spay.sdk.domain.model.request.ListOfCardsWithPurchaseRequestBody
import spay.sdk.domain.model.request.PaymentBnplPlanRequestBody
import spay.sdk.domain.model.request.PaymentOrderRequestBody
import spay.sdk.domain.model.request.PaymentTokenWithOrderIdRequestBody
import spay.sdk.domain.model.request.PaymentTokenWithPurchaseRequestBody
import spay.sdk.domain.model.request.SessionIdWithOrderIdRequestBody
import spay.sdk.domain.model.request.SessionIdWithPurchaseRequestBody

internal interface SPayApi {

    /**
     * listCards, paymentToken and sessionId each have two methods that post to the same path. Only
     * the body type differs: one is keyed by order id and the other by purchase.
     */
    @POST("listCards")
    suspend fun listCardsByOrderId(
        @Header("Authorization") authorization: String,
        @Body listOfCardsWithOrderIdRequestBody: ListOfCardsWithOrderIdRequestBody
    ): Response<ListOfCardsDto>

    @POST("listCards")
    suspend fun listCardsByPurchase(
        @Header("Authorization") authorization: String,
        @Body listOfCardsWithPurchaseRequestBody: ListOfCardsWithPurchaseRequestBody
    ): Response<ListOfCardsDto>

    /**
     * GET with sessionId as a query parameter. The body type is Unit, so no body value is produced
     * and the outcome lies in the response status.
     */
    @GET("sessionStatus")
    suspend fun fetchSessionStatus(
        @Header("Authorization") authorization: String,
        @Query("sessionId") sessionId: String
    ): Response<Unit>

    @POST("paymentToken")
    suspend fun createTokenByPurchase(
        @Header("Authorization") authorization: String,
        @Body paymentTokenWithPurchaseRequestBody: PaymentTokenWithPurchaseRequestBody
    ): Response<PaymentTokenResponseBodyDto>

    @POST("paymentToken")
    suspend fun createTokenByOrderId(
        @Header("Authorization") authorization: String,
        @Body paymentTokenWithOrderIdRequestBody: PaymentTokenWithOrderIdRequestBody
    ): Response<PaymentTokenResponseBodyDto>

    @POST("sessionId")
    suspend fun createSessionIdByPurchase(
        @Header("Authorization") authorization: String,
        @Body sessionIdWithPurchaseRequestBody: SessionIdWithPurchaseRequestBody
    ): Response<SessionIdResponseBodyDto>

    @POST("sessionId")
    suspend fun createSessionIdByOrderId(
        @Header("Authorization") authorization: String,
        @Body sessionIdWithOrderIdRequestBody: SessionIdWithOrderIdRequestBody
    ): Response<SessionIdResponseBodyDto>

    /**
     * Paths are relative, so each one resolves against the base URL of the Retrofit instance that
     * creates this interface.
     */
    @GET("remoteConfigAndroid")
    suspend fun fetchRemoteConfig(): Response<RemoteConfigDto>

    @POST("paymentPlanBnpl")
    suspend fun fetchBnplPlan(
        @Header("Authorization") authorization: String,
        @Body paymentBnplPlanRequestBody: PaymentBnplPlanRequestBody
    ): Response<PaymentPlanBnplResponseBodyDto>

    @POST("paymentOrder")
    suspend fun createOrder(
        @Header("Authorization") authorization: String,
        @Body paymentOrderRequestBody: PaymentOrderRequestBody
    ): Response<PaymentOrderResponseBodyDto>

}
