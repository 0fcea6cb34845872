/*
 * Holds direct references to the views of a bank-card screen: card, informer, top bar and primary
 * button, inside an outer ViewAnimator, so callers reach them without lookups. The constructor
 * only stores the given views and checks nothing. getRoot hands back the outer animator.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.gui.widget.button.PrimaryButtonView;
import ru.evtatia.sdk.kassa.payments.ui.DialogTopBar;
import ru.evtatia.sdk.kassa.payments.ui.view.BankCardView;
import ru.evtatia.sdk.kassa.payments.ui.view.InformerView;

public final class BankCardInformerBinding implements ViewBinding {
  @NonNull
  public final ViewAnimator rootView;

  @NonNull
  public final BankCardView bankCard;

  @NonNull
  public final InformerView informer;

  /**
   * This is a second ViewAnimator held apart from rootView; getRoot returns rootView, never this
   * one.
   */
  @NonNull
  public final ViewAnimator contentAnimator;

  @NonNull
  public final DialogTopBar topBar;

  @NonNull
  public final PrimaryButtonView primaryButton;

  public BankCardInformerBinding(@NonNull ViewAnimator rootView, @NonNull BankCardView bankCard,
      @NonNull InformerView informer, @NonNull ViewAnimator contentAnimator,
      @NonNull DialogTopBar topBar, @NonNull PrimaryButtonView primaryButton) {
    this.rootView = rootView;
    this.bankCard = bankCard;
    this.informer = informer;
    this.contentAnimator = contentAnimator;
    this.topBar = topBar;
    this.primaryButton = primaryButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
