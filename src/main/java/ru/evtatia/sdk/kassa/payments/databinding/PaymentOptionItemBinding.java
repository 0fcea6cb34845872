/*
 * Binds an already inflated payment option row: its divider, image, options icon, and primary and
 * secondary texts. It offers bind rather than inflate. bind takes the root view, looks each child
 * up in turn, and throws a NullPointerException naming the first one missing.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.kassa.payments.R;

public final class PaymentOptionItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DividerBinding divider;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView options;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  public PaymentOptionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull DividerBinding divider, @NonNull ImageView image, @NonNull ImageView options,
      @NonNull TextView primaryText, @NonNull TextView secondaryText) {
    this.rootView = rootView;
    this.divider = divider;
    this.image = image;
    this.options = options;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentOptionItemBinding bind(@NonNull View rootView) {
    // id follows the current lookup, so the exception after the labeled block names the exact
    // missing child. For example, a row without secondaryText fails only after the four earlier
    // lookups succeed.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // The divider is wrapped as found, without any type check, because DividerBinding accepts
      // any View.
      DividerBinding binding_divider = new DividerBinding(divider);

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.options;
      ImageView options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.primaryText;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondaryText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only at the end, so a wrong root type fails here,
      // after all five children have been found.
      return new PaymentOptionItemBinding((ConstraintLayout) rootView, binding_divider, image,
          options, primaryText, secondaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
