/*
 * Binds the loading layout to a LinearLayout root and a TextBodyView, created through inflate,
 * which also adds the tree to a parent when one is given.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.kassa.payments.R;
import ru.evtatia.sdk.kassa.payments.ui.view.YmProgressBar;

public final class ViewLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextBodyView textView;

  public ViewLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextBodyView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  // Inflates the layout, attaches it to the parent when one is given and binds the required child
  // views.
  @NonNull
  public static ViewLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.ym_view_loading, parent, false);
    if (parent != null) {
      parent.addView(root);
    }
    int id;
    missingId: {
      // The progress bar is looked up only to require that it exists; it is not stored in the
      // binding, so an absent progressBar fails inflate even though no field exposes it.
      id = R.id.progressBar;
      YmProgressBar progressBar = ViewBindings.findChildViewById(root, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextBodyView textView = ViewBindings.findChildViewById(root, id);
      if (textView == null) {
        break missingId;
      }

      return new ViewLoadingBinding((LinearLayout) root, textView);
    }
    // getResourceName turns the failing id, progressBar or textView, into its resource name for
    // the message; the NullPointerException is thrown with the root already added to any parent.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
