/*
 * Holds a payment-order response body as parsed by Gson and converts it to the domain
 * PaymentOrderResponseBody. Each of the sixteen nullable fields is bound to the JSON key of the
 * same name, so a key absent from the body leaves its field null. toModel copies all of them
 * across by name. equals, hashCode and toString give the class value semantics over those same
 * sixteen fields, in the same order.
 */
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.PaymentOrderResponseBody

/**
 * No code here assigns the fields. Their values come from Gson setting them reflectively, and
 * toModel, equals, hashCode and toString only read them.
 */
class PaymentOrderResponseBodyDto : ResponseMapper<PaymentOrderResponseBody> {
    @SerializedName("operationId")
    private var operationId: String? = null
    @SerializedName("errorCode")
    private var errorCode: String? = null
    @SerializedName("description")
    private var description: String? = null
    @SerializedName("info")
    private var info: String? = null
    @SerializedName("formUrl")
    private var formUrl: String? = null
    @SerializedName("redirect")
    private var redirect: String? = null
    @SerializedName("termUrl")
    private var termUrl: String? = null
    @SerializedName("acsUrl")
    private var acsUrl: String? = null
    @SerializedName("paReq")
    private var paReq: String? = null
    @SerializedName("cReq")
    private var cReq: String? = null
    @SerializedName("threeDSMethodUrl")
    private var threeDSMethodUrl: String? = null
    @SerializedName("threeDSMethodNotificationUrl")
    private var threeDSMethodNotificationUrl: String? = null
    @SerializedName("threeDSServerTransId")
    private var threeDSServerTransId: String? = null
    @SerializedName("threeDSMethodData")
    private var threeDSMethodData: String? = null
    @SerializedName("acsRenderingType")
    private var acsRenderingType: String? = null
    @SerializedName("acsSignedContent")
    private var acsSignedContent: String? = null

    /**
     * Builds a new model on each call with named arguments, so a field added here needs the
     * matching parameter on PaymentOrderResponseBody; null fields stay null in the model.
     */
    override fun toModel() = PaymentOrderResponseBody(
        operationId = operationId,
        errorCode = errorCode,
        description = description,
        info = info,
        formUrl = formUrl,
        redirect = redirect,
        termUrl = termUrl,
        acsUrl = acsUrl,
        paReq = paReq,
        cReq = cReq,
        threeDSMethodUrl = threeDSMethodUrl,
        threeDSMethodNotificationUrl = threeDSMethodNotificationUrl,
        threeDSServerTransId = threeDSServerTransId,
        threeDSMethodData = threeDSMethodData,
        acsRenderingType = acsRenderingType,
        acsSignedContent = acsSignedContent
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is-check admits subclasses, and the field-by-field != uses String equality, so two
        // bodies parsed from the same JSON compare equal.
        if (other !is PaymentOrderResponseBodyDto) return false

        if (operationId != other.operationId) return false
        if (errorCode != other.errorCode) return false
        if (description != other.description) return false
        if (info != other.info) return false
        if (formUrl != other.formUrl) return false
        if (redirect != other.redirect) return false
        if (termUrl != other.termUrl) return false
        if (acsUrl != other.acsUrl) return false
        if (paReq != other.paReq) return false
        if (cReq != other.cReq) return false
        if (threeDSMethodUrl != other.threeDSMethodUrl) return false
        if (threeDSMethodNotificationUrl != other.threeDSMethodNotificationUrl) return false
        if (threeDSServerTransId != other.threeDSServerTransId) return false
        if (threeDSMethodData != other.threeDSMethodData) return false
        if (acsRenderingType != other.acsRenderingType) return false
        if (acsSignedContent != other.acsSignedContent) return false

        // Reached only when all sixteen fields match, with null counting as equal to null.
        return true
    }

    override fun hashCode(): Int {
        // A 31-multiplier fold over the same fields equals compares, with null counting as 0, so
        // equal objects get equal hashes. Example: with only errorCode set, to hash h, the result
        // is h after the second step and is then multiplied by 31 fourteen more times, wrapping on
        // Int overflow. With every field null the result is 0.
        var result = operationId?.hashCode() ?: 0
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (formUrl?.hashCode() ?: 0)
        result = 31 * result + (redirect?.hashCode() ?: 0)
        result = 31 * result + (termUrl?.hashCode() ?: 0)
        result = 31 * result + (acsUrl?.hashCode() ?: 0)
        result = 31 * result + (paReq?.hashCode() ?: 0)
        result = 31 * result + (cReq?.hashCode() ?: 0)
        result = 31 * result + (threeDSMethodUrl?.hashCode() ?: 0)
        result = 31 * result + (threeDSMethodNotificationUrl?.hashCode() ?: 0)
        result = 31 * result + (threeDSServerTransId?.hashCode() ?: 0)
        result = 31 * result + (threeDSMethodData?.hashCode() ?: 0)
        result = 31 * result + (acsRenderingType?.hashCode() ?: 0)
        result = 31 * result + (acsSignedContent?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field in declaration order, with null ones shown as null.
     */
    override fun toString(): String {
        return "PaymentOrderResponseBodyDto(operationId=$operationId, errorCode=$errorCode, description=$description, info=$info, formUrl=$formUrl, redirect=$redirect, termUrl=$termUrl, acsUrl=$acsUrl, paReq=$paReq, cReq=$cReq, threeDSMethodUrl=$threeDSMethodUrl, threeDSMethodNotificationUrl=$threeDSMethodNotificationUrl, threeDSServerTransId=$threeDSServerTransId, threeDSMethodData=$threeDSMethodData, acsRenderingType=$acsRenderingType, acsSignedContent=$acsSignedContent)"
    }
}
