/*
 * Holds a FrameLayout root and a CardView; the constructor only stores the two views it is given.
 */
package app.payment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CardFrameBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootLayout;
    @NonNull

    public final CardView cardView;

    public CardFrameBinding(@NonNull FrameLayout rootView,
                            @NonNull CardView cardView) {
        this.rootLayout = rootView;
        this.cardView = cardView;
    }

    /**
     * Returns the frame rather than the card, so attaching this binding adds the whole layout.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
