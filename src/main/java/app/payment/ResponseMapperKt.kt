/*
 * Converts a Retrofit response into a ContentResponse by mapping a body that implements
 * ResponseMapper and parsing any error body with Gson.
 */
package app.payment

import com.google.gson.Gson
import retrofit2.Response
import spay.sdk.domain.model.response.ContentResponse

fun <T, B> Response<T>.toContentResponse(): ContentResponse<B> {
    val contentResponse = this.body()
    // A body that is not a ResponseMapper gives null data instead of failing.
    val responseDto = contentResponse as? ResponseMapper<B>
    val mappedData = responseDto?.toPaymentToolInfo()
    val apiError = errorBody()?.let {
        Gson().fromJson(it.charStream(), SPayErrorDto::class.java)
    }?.toDomain()
    return ContentResponse(
        requestedData = mappedData,
        error = apiError,
        httpCode = code(),
    )
}
