/*
 * Groups a ConstraintLayout root with two image views and a label; getRoot returns the constraint
 * layout, so the item is attached as one view.
 */
package app.payment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

public final class ConstraintItemBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final AppCompatImageView iconImage;

    /**
     * Unlike iconImage, this is a Material ShapeableImageView, so it can take a shape appearance
     * such as rounded corners.
     */
    @NonNull
    public final ShapeableImageView avatarImage;

    @NonNull
    public final AppCompatTextView labelText;

    /**
     * Parameters arrive in field order and are stored unchanged.
     */
    public ConstraintItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView iconImage,
            @NonNull ShapeableImageView avatarImage,
            @NonNull AppCompatTextView labelText
    ) {
        this.rootLayout = rootView;
        this.iconImage = iconImage;
        this.avatarImage = avatarImage;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
