/*
 * Holds typed references to a switch-with-description layout: a LinearLayout root, a TextView and
 * an ItemSwitchView. Callers get an instance from inflate, which builds the view tree, optionally
 * attaches it to a parent and fails at once if either child is absent; getRoot then returns that
 * same inflated root.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.kassa.payments.R;
import ru.evtatia.sdk.kassa.payments.ui.ItemSwitchView;

public final class SwitchWithDescriptionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final ItemSwitchView switchView;

  public SwitchWithDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionView, @NonNull ItemSwitchView switchView) {
    this.rootView = rootView;
    this.descriptionView = descriptionView;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  // Inflates the layout, attaches it to the parent when one is given and binds the required child
  // views.
  @NonNull
  public static SwitchWithDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Passing attachToRoot false and calling addView afterwards lets the parent supply layout
    // params while the return value stays the inflated view itself rather than the parent, which
    // the later LinearLayout cast relies on.
    View root = inflater.inflate(R.layout.ym_switch_with_description_view, parent, false);
    if (parent != null) {
      parent.addView(root);
    }
    // id always holds the ID looked up last, so leaving the block early names the child that was
    // not found; a layout lacking switchView leaves id as R.id.switchView.
    int id;
    missingId: {
      id = R.id.descriptionView;
      TextView descriptionView = ViewBindings.findChildViewById(root, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.switchView;
      ItemSwitchView switchView = ViewBindings.findChildViewById(root, id);
      if (switchView == null) {
        break missingId;
      }

      return new SwitchWithDescriptionBinding((LinearLayout) root, descriptionView, switchView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
