/*
 * Holds an outer ViewAnimator together with an error view, a loading view and an inner animator,
 * the same four members as ErrorLoadingBinding and StatusAnimatorBinding. The constructor stores
 * them unchanged, and getRoot returns the outer animator.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.kassa.payments.ui.view.ErrorView;
import ru.evtatia.sdk.kassa.payments.ui.view.LoadingView;

public final class ErrorLoadingAnimatorBinding implements ViewBinding {
  @NonNull
  public final ViewAnimator rootView;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * This is the inner animator, held apart from rootView; getRoot does not expose it.
   */
  @NonNull
  public final ViewAnimator contentAnimator;

  public ErrorLoadingAnimatorBinding(@NonNull ViewAnimator rootView, @NonNull ErrorView errorView,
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
