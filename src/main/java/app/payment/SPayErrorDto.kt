/*
 * A Parcelable, Gson-mapped API error that converts to the domain SPayApiError and rejects null
 * fields.
 */
package app.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import spay.sdk.domain.model.response.SPayApiError

@Parcelize
data class SPayErrorDto(
    @SerializedName("errorCode")
    private val errorCode: String?,
    @SerializedName("description")
    private val description: String?
) : Parcelable, ResponseMapper<SPayApiError> {
    /**
     * errorCode is checked first, and either null field throws RequiredFieldException with that
     * field's name.
     */
    override fun toDomain(): SPayApiError = SPayApiError(
        errorCode = errorCode ?: throw RequiredFieldException("errorCode"),
        description = description ?: throw RequiredFieldException("description")
    )
}
