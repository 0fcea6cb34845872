/*
 * Inflates the informer layout and binds its action and message texts, after checking that the
 * action, alert image and message children all exist. Any missing child ends inflation with a
 * NullPointerException naming that child's resource.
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

public final class InformerViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView messageText;

  public InformerViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionText,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static InformerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot is false so that the root takes the parent's layout params; it is added to the
    // parent only in the step below, when a parent is given.
    View rootView = inflater.inflate(R.layout.ym_informer_view, parent, false);
    // The inflated view is attached to the parent when one is given
    if (parent != null) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.action;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The alert image must be present even though the binding does not store it: if it is
      // absent, id stays at the alert image and inflate throws naming it.
      id = R.id.alertImage;
      ImageView alertImage = ViewBindings.findChildViewById(rootView, id);
      if (alertImage == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout for this cast. actionText and messageText are
      // passed in the constructor's order.
      return new InformerViewBinding((ConstraintLayout) rootView, actionText, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
