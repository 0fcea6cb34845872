/*
 * Builds the HTTP stack for payment calls. An interceptor stamps every request with a fresh
 * request id, the local time, the language and the sticky cookie pair, tracks 404 and timeout
 * events, and logs each exchange. A client builder adds a 20 s read timeout and custom TLS, and
 * the finished client accepts only listed hosts and pins certificates for some of them. The
 * interceptor reads and writes stickyCookies on this module instance, so a response that carries
 * both sticky headers changes what the next request sends.
 */
package app.payment

import dagger.Module
import dagger.Provides
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber

@Module
class NetworkModule {
    /**
     * This is the application interceptor, so it runs before the network interceptor added in
     * provideClientBuilder, and the logging interceptor therefore sees the headers added here.
     * RqUID is a random UUID with its four dashes removed, giving 32 hex characters. UserTm is the
     * device's current time with its offset, ending in +03:00 for example, or Z at zero offset.
     */
    @Provides
    fun createInterceptor(
        globalExceptionHandler: NotFoundStatus
    ): Interceptor = Interceptor { chain ->
        val request = chain
            .request()
            .let {
                // Cookie and x-pod-sticky are added together, and only once a previous response
                // has filled the pair; before that the request passes through unchanged.
                if (stickyCookies.first.isNotEmpty()) {
                    it.newBuilder()
                        .addHeader("Cookie", stickyCookies.first)
                        .addHeader("x-pod-sticky", stickyCookies.second)
                        .build()
                } else {
                    it
                }
            }
            .newBuilder()
            .addHeader("RqUID", UUID.randomUUID().toString().replace("-", ""))
            .addHeader("UserTm", ZonedDateTime
                .now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")))
            .addHeader("Accept-Language", "RU")
            .build()

        // The call sits inside try so a timeout can be tracked. The rethrow still hands the
        // SocketTimeoutException to OkHttp's caller, and any other exception passes through
        // untracked.
        var response: Response
        try {
            response = chain.proceed(request)
            // Only the exact notFoundCode held by globalExceptionHandler is tracked, and the
            // response is still returned normally.
            if (response.code == globalExceptionHandler.notFoundCode) {
                globalExceptionHandler.dynatraceUtil.trackAction(AnalyticsEvent.ERROR_404)
            }
        } catch (e:SocketTimeoutException) {
            globalExceptionHandler.dynatraceUtil.trackAction(AnalyticsEvent.TIMEOUT_ERROR)
            throw e
        }
        // Logs only the last path segment, so for /api/v1/pay it logs pay. OkHttp always keeps at
        // least one segment, an empty one for the root path, so the index stays in range.
        Timber.i("REQUEST TO ${response.request.url.pathSegments[response.request.url.pathSize - 1]} " +
            ": $request")
        // The pair is replaced only when both headers are present. If either is missing, the
        // previous values stay and keep being sent.
        if (response.headers["set-cookie"] != null && response.headers["x-pod-sticky"] != null)
        stickyCookies = stickyCookies.copy(
            first = response.headers["set-cookie"].orEmpty(),
            second = response.headers["x-pod-sticky"].orEmpty()
        )
        Timber.i("RESPONSE FROM ${response.request.url.pathSegments[response.request.url.pathSize - 1]} " +
            ": " +
            "${response}\n"
        )

        response
    }
    // Cookie and x-pod-sticky values of the last response, sent again with every request
    var stickyCookies: Pair<String, String> = Pair("", "")

    @Module
    companion object  {

        // The timeout is given in milliseconds, so reads wait up to 20 seconds. The socket factory
        // and the trust manager both come from the same TlsTrustProvider.
        @Provides
        fun provideClientBuilder(
            sslInteractor: TlsTrustProvider,
            interceptor: Interceptor,
            loggingInterceptor: HttpLoggingInterceptor
        ): OkHttpClient.Builder {
            return OkHttpClient()
                .newBuilder()
                .readTimeout(20_000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(
                    sslInteractor.sslContext.socketFactory,
                    sslInteractor.trustManager
                )
                .addInterceptor(interceptor)
                .addNetworkInterceptor(loggingInterceptor)
        }

        @Provides
        @JvmStatic
        fun provideOkHttpClient(
            okHttpBuilder: OkHttpClient.Builder
        ): OkHttpClient {
            // Hostname verification passes only when the host is in this list and
            // OkHostnameVerifier also accepts the session's certificate for it; any other host
            // fails the handshake.
            val trustedDomains = listOf(
                "gate1.acquirer.example",
                "cms-res.online.lender.example",
                "psi.gate1.acquirer.example",
                "ift.gate1.acquirer.example",
                "test.stat.online.lender.example",
                "ecomtest.lender.example",
                "ift.gate2.acquirer.example",
                "installments.example"
            )
            // Pins cover five of the eight listed hosts, while psi.gate1, ecomtest and
            // installments rely on the verifier and trust manager alone. A host with two pins
            // accepts a chain that matches either one.
            return okHttpBuilder
                .hostnameVerifier({ hostname, session ->
                    hostname in trustedDomains && OkHostnameVerifier.verify(hostname, session)
                })
                .certificatePinner(
                    CertificatePinner.Builder()
                        .add(
                            "gate1.acquirer.example",
                            "sha256/7elmVcrqe5LqpkOcZLcur1PUzJuCB56JAjzUweAxS2E="
                        )
                        .add(
                            "ift.gate1.acquirer.example",
                            "sha256/AcoaewjULXO16biY5lTYoeDGuovoBDGKMgwh3fyDjDY=",
                            "sha256/BEeqSxjEi56NsW6RgJKG3Sfv1qULqA0whOuecLqOHco="
                        )
                        .add(
                            "cms-res.online.lender.example",
                            "sha256/Ei1eHlfkJAM6yEvZMEz/u6geFBk7ZYkeJFMGkTLJZ+c="
                        )
                        .add(
                            "test.stat.online.lender.example",
                            "sha256/6X/tipg/L8FK8Oc1cjhP4TcNp/U8JnO3GO4yMUhDe8g="
                        )
                        .add(
                            "ift.gate2.acquirer.example",
                            "sha256/ilPFlvGVgUY9unTxWhbEXXgAdgENG9LPA3sSylAFQXA="
                        )
                        .build()
                )
                .build()
        }
    }

}
