/*
 * Holds one bank entry read from JSON by Jackson, which maps the member_id and package_name keys;
 * @Keep keeps the class and properties under shrinking.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
internal data class PrioritySbpBank(
    @Keep
    @JsonProperty("member_id")
    val memberId: String,
    @Keep
    @JsonProperty("package_name")
    val packageName: String
) {

    override fun toString(): String = "PrioritySbpBank(memberId=$memberId, packageName=$packageName)"
}
