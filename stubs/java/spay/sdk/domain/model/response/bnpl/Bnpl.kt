// Stand-in for the SPay SDK's BNPL (pay in instalments) plan models (spay.sdk.domain.model.response.bnpl.*),
// as app/payment's GraphBnplDto, ButtonBnplDto and BnplPaymentDto map them and BnplBottomSheetFragment shows them.
package spay.sdk.domain.model.response.bnpl

data class GraphBnpl(
    val header: String,
    val content: String,
    val count: String?,
    val text: String?,
    val payments: List<BnplPayment>?
)

data class ButtonBnpl(
    val header: String?,
    val content: String?
)

/** One instalment of the plan: when it is due and how much. */
data class BnplPayment(
    val date: String?,
    val amount: String?
)
