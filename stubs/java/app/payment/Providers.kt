// Stand-in for the SPay SDK's providers that the hand-written Dagger factories take (app.payment.DynatraceUtilProvider,
// SPayRepositoryProvider, PaymentRepositoryProvider, SessionProvider, ExceptionHandlerProvider, DependencyProvider,
// OkHttpBuilderProvider): each gives out the instance it was made with.
package app.payment

import javax.inject.Provider
import okhttp3.OkHttpClient

class DynatraceUtilProvider(private val dynatraceUtil: DynatraceUtil) : Provider<DynatraceUtil> {
    override fun get(): DynatraceUtil = dynatraceUtil
}

class SPayRepositoryProvider(private val paymentApi: PaymentApi) : Provider<PaymentApi> {
    override fun get(): PaymentApi = paymentApi
}

class PaymentRepositoryProvider(private val paymentApi: PaymentApi) : Provider<PaymentApi> {
    override fun get(): PaymentApi = paymentApi
}

class SessionProvider(private val paymentApi: PaymentApi) : Provider<PaymentApi> {
    override fun get(): PaymentApi = paymentApi
}

class ExceptionHandlerProvider(private val apiCallHandler: ApiCallHandler) : Provider<ApiCallHandler> {
    override fun get(): ApiCallHandler = apiCallHandler
}

/** The factories cast what it gives to the type they need (DynatraceUtil, Dependencies). */
class DependencyProvider(private val dependency: Any) : Provider<Any> {
    override fun get(): Any = dependency
}

class OkHttpBuilderProvider(private val builder: OkHttpClient.Builder) : Provider<OkHttpClient.Builder> {
    override fun get(): OkHttpClient.Builder = builder
}
