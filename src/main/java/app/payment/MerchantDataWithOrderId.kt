/*
 * Parcelable merchant order data, so it can be passed between Android components. Merchant login
 * and language may be null.
 */
package app.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MerchantDataWithOrderId(
    val authorization: String,
    val merchantLogin: String?,
    val orderId: String,
    val appPackage: String,
    val language: String?
) : Parcelable {

    /**
     * The string is built by hand, and null fields print as the text null.
     */
    override fun toString(): String =
        "MerchantDataWithOrderId(" +
                "authorization=${authorization}, " +
                "merchantLogin=${merchantLogin}, " +
                "orderId=${orderId}, " +
                "appPackage=${appPackage}, " +
                "language=${language})"
}
