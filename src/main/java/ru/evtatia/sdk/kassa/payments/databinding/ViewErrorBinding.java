/*
 * Binds the error layout to a ConstraintLayout root and four required children: a FlatButtonView,
 * an ImageView, a TextBodyView and a TextTitle2View. inflate creates the tree, adds it to a parent
 * when one is given and looks the children up in a fixed order, throwing on the first one missing.
 * Otherwise the constructor receives them all, and getRoot returns the inflated root.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.widget.button.FlatButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextTitle2View;
import ru.evtatia.sdk.kassa.payments.R;

public final class ViewErrorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FlatButtonView button;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextBodyView message;

  @NonNull
  public final TextTitle2View title;

  public ViewErrorBinding(@NonNull ConstraintLayout rootView, @NonNull FlatButtonView button,
      @NonNull ImageView icon, @NonNull TextBodyView message, @NonNull TextTitle2View title) {
    this.rootView = rootView;
    this.button = button;
    this.icon = icon;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  // Inflates the layout, attaches it to the parent when one is given and binds the required child
  // views.
  @NonNull
  public static ViewErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.ym_view_error, parent, false);
    if (parent != null) {
      parent.addView(root);
    }
    // Lookups run button, icon, message, title, and only the first missing ID is reported, so a
    // layout lacking both icon and title fails naming icon.
    int id;
    missingId: {
      id = R.id.button;
      FlatButtonView button = ViewBindings.findChildViewById(root, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(root, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      TextBodyView message = ViewBindings.findChildViewById(root, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextTitle2View title = ViewBindings.findChildViewById(root, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // throws ClassCastException here, after the parent has already received the view.
      return new ViewErrorBinding((ConstraintLayout) root, button, icon, message, title);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
