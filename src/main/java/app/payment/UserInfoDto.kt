/*
 * Gson DTO for user details that converts to the domain UserInfo, requiring both names and passing
 * gender through.
 */
package app.payment

import com.google.gson.annotations.SerializedName

import spay.sdk.domain.model.response.UserInfo

internal data class UserInfoDto(
        @SerializedName(LAST_NAME_FIELD)
        private val lastName: String?,
        @SerializedName(FIRST_NAME_FIELD)
        private val firstName: String?,
        @SerializedName(GENDER_FIELD)
        private val gender: Int?
): ResponseBodyMapper<UserInfo> {

    /**
     * A null lastName or firstName throws RequiredFieldException with that field's JSON key; for
     * example, a body with only lastName fails on firstName. Gender stays nullable.
     */
    override fun toDomain(): UserInfo {
        return UserInfo(
                lastName = lastName ?: throw RequiredFieldException(LAST_NAME_FIELD),
                firstName = firstName ?: throw RequiredFieldException(FIRST_NAME_FIELD),
                gender = gender
        )
    }

    internal companion object {
        const val LAST_NAME_FIELD = "lastName"
        const val FIRST_NAME_FIELD = "firstName"
        const val GENDER_FIELD = "gender"
    }
}
