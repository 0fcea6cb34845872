/*
 * Groups an outer ViewAnimator with an error view, a loading view and an inner content animator,
 * so a screen can switch between these states without lookups. The constructor stores the four
 * views unchanged, and getRoot returns rootView rather than contentAnimator.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.kassa.payments.ui.view.ErrorView;
import ru.evtatia.sdk.kassa.payments.ui.view.LoadingView;

public final class ErrorLoadingBinding implements ViewBinding {
  @NonNull
  public final ViewAnimator rootView;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ViewAnimator contentAnimator;

  public ErrorLoadingBinding(@NonNull ViewAnimator rootView, @NonNull ErrorView errorView,
      @NonNull LoadingView loadingView, @NonNull ViewAnimator contentAnimator) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.loadingView = loadingView;
    this.contentAnimator = contentAnimator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
