/*
 * Inflates the dialog top bar layout and binds its back button, logo and payment title. If a
 * required child is missing, it throws at once with that child's resource name. Only the static
 * inflate method looks views up; the constructor just stores what it receives.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.kassa.payments.R;

public final class DialogTopBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  /**
   * inflate sets this to the root itself cast to ConstraintLayout, so it and rootView are the same
   * object.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView paymentTitle;

  public DialogTopBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ConstraintLayout rootContainer, @NonNull ImageView logo,
      @NonNull TextView paymentTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.rootContainer = rootContainer;
    this.logo = logo;
    this.paymentTitle = paymentTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Passing the parent with attachToRoot false gives the root the parent's layout params; the
    // root is then added to the parent in the next step, if a parent exists.
    View rootView = inflater.inflate(R.layout.ym_dialog_top_bar, parent, false);
    // The inflated view is attached to the parent when one is given
    if (parent != null) {
      parent.addView(rootView);
    }
    int id;
    // Each lookup sets id before it searches, so after a break id names the absent view. For
    // example, a missing logo yields the message prefix followed by the logo's resource name.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException before
      // the logo and title lookups run.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.paymentTitle;
      TextView paymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentTitle == null) {
        break missingId;
      }

      return new DialogTopBarBinding((ConstraintLayout) rootView, backButton, rootContainer, logo,
          paymentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
