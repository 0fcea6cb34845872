/*
 * Maps the JSON "banks" array to PrioritySbpBank entries, and toString prints each entry through
 * that class's toString.
 */
package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
internal data class PrioritySbpBanksConfig(
    @Keep
    @JsonProperty("banks")
    val banks: List<PrioritySbpBank>
) {

    override fun toString(): String = "PrioritySbpBanksConfig(banks=$banks)"
}
