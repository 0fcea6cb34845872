/*
 * Holds one item's view binding and fills it through the subclass's bind.
 */
package app.payment

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BindingViewHolder<T>(itemViewBinding: ViewBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {

    val binding: ViewBinding = itemViewBinding

    abstract fun bind(item: T)

}
