/*
 * Inflates a payment option row and binds its delete button and the row body. It binds the body in
 * turn through PaymentOptionItemBinding.bind, so one inflate call yields the whole nested
 * structure or throws.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.kassa.payments.R;

public final class PaymentOptionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final PaymentOptionItemBinding item;

  public PaymentOptionBinding(@NonNull FrameLayout rootView, @NonNull ImageView deleteButton,
      @NonNull PaymentOptionItemBinding item) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.item = item;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.ym_item_payment_option, parent, false);
    // The inflated view is attached to the parent when one is given
    if (parent != null) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // The lookups run in the order delete, then item, and the first absent one sets the id named
      // in the exception.
      id = R.id.delete;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.item;
      View item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }
      // bind runs its own checks on the item's children and throws from within them if one is
      // missing, once this method's two lookups have passed.
      PaymentOptionItemBinding binding_item = PaymentOptionItemBinding.bind(item);

      // The root is cast to FrameLayout, so the layout's top element must be a FrameLayout.
      return new PaymentOptionBinding((FrameLayout) rootView, deleteButton, binding_item);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
