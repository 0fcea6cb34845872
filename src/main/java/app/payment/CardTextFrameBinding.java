/*
 * Binds a FrameLayout root, a title text view and a CardView, storing the references passed in
 * without any lookup.
 */
package app.payment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CardTextFrameBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final CardView cardView;

    /**
     * The fields are assigned in a different order from the parameters, which does not matter
     * because each final field is set exactly once; callers must pass non-null views.
     */
    public CardTextFrameBinding(@NonNull FrameLayout rootView,
                                @NonNull AppCompatTextView titleText,
                                @NonNull CardView cardView) {
        this.rootLayout = rootView;
        this.cardView = cardView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
