/*
 * Builds the rows of a card-selection RecyclerView. Each view holder inflates and binds the
 * card-selection item layout and gets the adapter's single position listener.
 */
package app.payment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.evtatia.sdk.kassa.payments.R

internal class CardSelectionAdapter(private val cardPositionListener: CardPositionListener) :
    BaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.spay_rv_item_card_selection, parent, false)
            .let(CardSelectionBinding::bind)
            .let { binding ->
                CardSelectionViewHolder(binding, cardPositionListener)
            }
}
