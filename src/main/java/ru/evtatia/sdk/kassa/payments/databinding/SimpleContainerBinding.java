/*
 * Wraps just a ConstraintLayout root as a ViewBinding, shaped like ContainerBinding.
 * CheckoutContentBinding holds one of these as its infoBlock.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SimpleContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public SimpleContainerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
