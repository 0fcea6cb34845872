/*
 * Retrofit service that sends a GET to a full URL and returns an HtmlPage response.
 */
package app.payment

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface HtmlPageApi {
    @GET
    suspend fun fetchHtml(@Url url: String): Response<HtmlPage>
}
