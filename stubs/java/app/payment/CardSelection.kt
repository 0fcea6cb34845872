// Stand-in for the SPay SDK's card list pieces (app.payment.CardItem, CardPositionListener, CardSelectionViewHolder,
// BaseAdapter), as CardSelectionViewModel makes the items and CardSelectionAdapter makes the holders.
package app.payment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

data class CardItem(
    val background: Int,
    val selectedStateCheckImageRes: Int,
    val type: String,
    val logoUrl: String?,
    val number: UiText.Resource
)

fun interface CardPositionListener {
    fun onCardSelected(position: Int)
}

class CardSelectionViewHolder(
    private val cardBinding: CardSelectionBinding,
    private val listener: CardPositionListener
) : BindingViewHolder<CardItem>(cardBinding) {
    override fun bind(item: CardItem) {
        val context = itemView.context
        cardBinding.root.setCardBackgroundColor(ContextCompat.getColor(context, item.background))
        cardBinding.spayActvCardType.text = item.type
        cardBinding.spayActvCardNumber.text = item.number.build(context)
        cardBinding.spayAcivCardSelected.setImageResource(item.selectedStateCheckImageRes)
        cardBinding.root.setOnClickListener { listener.onCardSelected(bindingAdapterPosition) }
    }
}

/** A list adapter whose holders bind their item themselves (BindingViewHolder). */
abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items: List<Any?> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder as? BindingViewHolder<Any?>)?.bind(items[position])
    }
}
