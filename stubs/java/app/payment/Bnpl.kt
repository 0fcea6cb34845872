// Stand-in for the SPay SDK's BNPL sheet helpers (app.payment.BnplPlanAdapter, formatAmount), as
// BnplBottomSheetFragment shows the instalments and the order total.
package app.payment

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import spay.sdk.domain.model.response.bnpl.BnplPayment

/** One row per instalment: its date and its amount. */
class BnplPlanAdapter(private val plans: List<BnplPayment>) : RecyclerView.Adapter<BnplPlanAdapter.PlanHolder>() {

    class PlanHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PlanHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        val plan = plans[position]
        holder.text.text = listOfNotNull(plan.date, plan.amount).joinToString("  ")
    }

    override fun getItemCount() = plans.size
}

/** An amount in kopecks as roubles with two decimals ("1 234,50"); no amount reads as zero. */
fun formatAmount(amount: Int?): String = String.format(Locale("ru", "RU"), "%,.2f", (amount ?: 0) / 100.0)
