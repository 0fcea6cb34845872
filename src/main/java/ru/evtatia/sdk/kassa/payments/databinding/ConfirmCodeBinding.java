/*
 * Holds references to the code confirmation screen's views inside an outer ViewAnimator. These are
 * the title, subtitle, code input, resend button, top bar, and loading and error views. The
 * constructor stores all eleven views unchanged, and getRoot returns the outer animator.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.gui.widget.ConfirmCodeInputView;
import ru.evtatia.sdk.gui.widget.text.TextCaption2View;
import ru.evtatia.sdk.gui.widget.text.TextTitle1View;
import ru.evtatia.sdk.kassa.payments.ui.DialogTopBar;
import ru.evtatia.sdk.kassa.payments.ui.FlatButtonView;
import ru.evtatia.sdk.kassa.payments.ui.view.ErrorView;
import ru.evtatia.sdk.kassa.payments.ui.view.LoadingView;

public final class ConfirmCodeBinding implements ViewBinding {
  @NonNull
  public final ViewAnimator rootView;

  @NonNull
  public final TextCaption2View subtitle;

  @NonNull
  public final ConfirmCodeInputView codeInput;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FlatButtonView resendButton;

  /**
   * This inner animator is separate from rootView and is reachable only through this field, not
   * through getRoot.
   */
  @NonNull
  public final ViewAnimator contentAnimator;

  @NonNull
  public final TextTitle1View titleText;

  @NonNull
  public final DialogTopBar topBar;

  @NonNull
  public final FrameLayout contentFrame;

  public ConfirmCodeBinding(@NonNull ViewAnimator rootView, @NonNull TextCaption2View subtitle,
      @NonNull ConfirmCodeInputView codeInput, @NonNull LinearLayout container,
      @NonNull ErrorView errorView, @NonNull LoadingView loadingView,
      @NonNull FlatButtonView resendButton, @NonNull ViewAnimator contentAnimator,
      @NonNull TextTitle1View titleText, @NonNull DialogTopBar topBar,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.codeInput = codeInput;
    this.container = container;
    this.errorView = errorView;
    this.loadingView = loadingView;
    this.resendButton = resendButton;
    this.contentAnimator = contentAnimator;
    this.titleText = titleText;
    this.topBar = topBar;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
