// Stand-in for the SPay SDK's generated view binding of one card in the card list (app.payment.CardSelectionBinding,
// layout spay_rv_item_card_selection), as CardSelectionAdapter binds it.
package app.payment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.kassa.payments.R;

public final class CardSelectionBinding implements ViewBinding {
    @NonNull public final CardView spayCvCardSelectionItem;
    @NonNull public final AppCompatTextView spayActvCardType;
    @NonNull public final AppCompatTextView spayActvCardNumber;
    @NonNull public final AppCompatImageView spayAcivCardSelected;

    private CardSelectionBinding(@NonNull CardView root, @NonNull AppCompatTextView type, @NonNull AppCompatTextView number,
                                 @NonNull AppCompatImageView selected) {
        this.spayCvCardSelectionItem = root;
        this.spayActvCardType = type;
        this.spayActvCardNumber = number;
        this.spayAcivCardSelected = selected;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return spayCvCardSelectionItem;
    }

    @NonNull
    public static CardSelectionBinding bind(@NonNull View root) {
        AppCompatTextView type = root.findViewById(R.id.spay_actv_card_type);
        AppCompatTextView number = root.findViewById(R.id.spay_actv_card_number);
        AppCompatImageView selected = root.findViewById(R.id.spay_aciv_card_selected);
        if (!(root instanceof CardView) || type == null || number == null || selected == null) {
            // A missing child or a non-CardView root throws an NPE naming the layout; generated
            // ViewBinding code instead names the missing view's ID and casts the root unchecked.
            throw new NullPointerException("Missing required view in " + root.getResources().getResourceName(R.layout.spay_rv_item_card_selection));
        }
        return new CardSelectionBinding((CardView) root, type, number, selected);
    }
}
