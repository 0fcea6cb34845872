/*
 * Holds a FrameLayout root together with two CardView references, so callers can reach the cards
 * through fields instead of looking them up. getRoot hands back the frame for attaching to a
 * screen.
 */
package app.payment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class FrameCardsBinding implements ViewBinding {

    @NonNull
    public final CardView firstCard;

    @NonNull
    public final CardView secondCard;

    @NonNull
    public final FrameLayout rootFrame;

    public FrameCardsBinding(@NonNull FrameLayout rootFrame, @NonNull CardView firstCard, @NonNull CardView secondCard) {
        this.rootFrame = rootFrame;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // The root is the frame passed to the constructor, not either card.
        return this.rootFrame;
    }
}
