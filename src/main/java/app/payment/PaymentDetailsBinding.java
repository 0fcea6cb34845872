/*
 * Binds a scrollable details screen: a NestedScrollView root plus five text views, a checkbox, two
 * cards and a RecyclerView, all passed in by the caller and stored unchanged.
 */
package app.payment;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class PaymentDetailsBinding implements ViewBinding {

    @NonNull
    public final NestedScrollView scrollRoot;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView amountText;

    @NonNull
    public final AppCompatTextView descriptionText;

    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final CheckBox agreeCheckBox;

    @NonNull
    public final CardView firstCard;

    @NonNull
    public final CardView secondCard;

    /**
     * Holds the list view only; rows appear once code attaches an adapter, which this binding does
     * not do.
     */
    @NonNull
    public final RecyclerView itemsList;

    /**
     * Ten views are taken in the same order as the fields and assigned one to one. A swapped pair
     * of views of the same type, such as two text views, would compile but bind the wrong widget.
     */
    public PaymentDetailsBinding(
            @NonNull NestedScrollView scrollRoot,
            @NonNull AppCompatTextView titleText,
            @NonNull AppCompatTextView subtitleText,
            @NonNull AppCompatTextView amountText,
            @NonNull AppCompatTextView descriptionText,
            @NonNull AppCompatTextView statusText,
            @NonNull CheckBox agreeCheckBox,
            @NonNull CardView firstCard,
            @NonNull CardView secondCard,
            @NonNull RecyclerView itemsList
    ) {
        this.scrollRoot = scrollRoot;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.amountText = amountText;
        this.descriptionText = descriptionText;
        this.statusText = statusText;
        this.agreeCheckBox = agreeCheckBox;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.itemsList = itemsList;
    }

    /**
     * Returns the scroll view, so this binding's root is a NestedScrollView rather than a
     * FrameLayout as in the frame bindings.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return scrollRoot;
    }
}
