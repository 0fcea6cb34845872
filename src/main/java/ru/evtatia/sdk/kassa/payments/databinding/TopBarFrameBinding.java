/*
 * Holds a LinearLayout root with a DialogTopBar and a FrameLayout content area, so a screen can
 * reach its top bar and content frame without lookups. The constructor stores them unchanged, and
 * getRoot returns the LinearLayout.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.kassa.payments.ui.DialogTopBar;

public final class TopBarFrameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final DialogTopBar topBar;

  public TopBarFrameBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull DialogTopBar topBar) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
