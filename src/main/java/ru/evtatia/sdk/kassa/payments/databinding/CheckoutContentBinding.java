/*
 * Holds references to the views of the checkout content screen, so callers reach them without
 * lookups. These include a top bar, text fields, an input, a bank card, two switches, two
 * captions, the primary button, and loading and error views. Three members are nested bindings for
 * included sub-layouts rather than views. The constructor stores its 25 arguments unchanged with
 * no lookup or validation, and getRoot returns the outer ViewAnimator.
 */
package ru.evtatia.sdk.kassa.payments.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.gui.widget.button.PrimaryButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;
import ru.evtatia.sdk.kassa.payments.ui.CheckoutTextInputView;
import ru.evtatia.sdk.kassa.payments.ui.DialogTopBar;
import ru.evtatia.sdk.kassa.payments.ui.SwitchWithDescriptionView;
import ru.evtatia.sdk.kassa.payments.ui.view.BankCardView;
import ru.evtatia.sdk.kassa.payments.ui.view.ErrorView;
import ru.evtatia.sdk.kassa.payments.ui.view.LoadingView;

public final class CheckoutContentBinding implements ViewBinding {
  /**
   * This is the outer animator and the view getRoot returns, so it is what a host attaches.
   */
  @NonNull
  public final ViewAnimator rootView;

  /**
   * This is one of two SwitchWithDescriptionView fields; the other is secondarySwitch, and only
   * the field tells them apart.
   */
  @NonNull
  public final SwitchWithDescriptionView switchWithDescription;

  @NonNull
  public final BankCardView bankCard;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ErrorView errorView;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final PrimaryButtonView primaryButton;

  @NonNull
  public final CheckoutTextInputView inputView;

  @NonNull
  public final LinearLayout footer;

  /**
   * This is a second ViewAnimator kept apart from rootView; getRoot does not return it.
   */
  @NonNull
  public final ViewAnimator contentAnimator;

  /**
   * caption and captionSecondary share the TextCaption1View type and differ only by field.
   */
  @NonNull
  public final TextCaption1View caption;

  @NonNull
  public final TextCaption1View captionSecondary;

  @NonNull
  public final SwitchWithDescriptionView secondarySwitch;

  /**
   * This is a nested binding, not a view; its own getRoot gives the ConstraintLayout behind it.
   */
  @NonNull
  public final ContainerBinding includeContainer;

  /**
   * This is also a nested binding wrapping just a ConstraintLayout, shaped like includeContainer
   * but of a different class.
   */
  @NonNull
  public final SimpleContainerBinding infoBlock;

  @NonNull
  public final TextBodyView bodyText;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final DialogTopBar topBar;

  /**
   * This is a nested binding for another included layout; its content is reached through that
   * binding rather than through fields here.
   */
  @NonNull
  public final IncludedContentBinding includedContent;

  /**
   * Each argument goes into the field of the same name, and the parameters follow the field order.
   * Two arguments of the same type, such as the two switches or the two captions, can be swapped
   * and still compile, but the wrong view is then bound.
   */
  public CheckoutContentBinding(@NonNull ViewAnimator rootView,
      @NonNull SwitchWithDescriptionView switchWithDescription, @NonNull BankCardView bankCard,
      @NonNull FrameLayout contentFrame, @NonNull NestedScrollView scrollView,
      @NonNull ErrorView errorView, @NonNull LinearLayout mainContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull LoadingView loadingView,
      @NonNull PrimaryButtonView primaryButton, @NonNull CheckoutTextInputView inputView,
      @NonNull LinearLayout footer, @NonNull ViewAnimator contentAnimator,
      @NonNull TextCaption1View caption, @NonNull TextCaption1View captionSecondary,
      @NonNull SwitchWithDescriptionView secondarySwitch,
      @NonNull ContainerBinding includeContainer, @NonNull SimpleContainerBinding infoBlock,
      @NonNull TextBodyView bodyText, @NonNull TextView actionText,
      @NonNull LinearLayout bottomContainer, @NonNull TextView hintText, @NonNull DialogTopBar topBar,
      @NonNull IncludedContentBinding includedContent) {
    this.rootView = rootView;
    this.switchWithDescription = switchWithDescription;
    this.bankCard = bankCard;
    this.contentFrame = contentFrame;
    this.scrollView = scrollView;
    this.errorView = errorView;
    this.mainContainer = mainContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.loadingView = loadingView;
    this.primaryButton = primaryButton;
    this.inputView = inputView;
    this.footer = footer;
    this.contentAnimator = contentAnimator;
    this.caption = caption;
    this.captionSecondary = captionSecondary;
    this.secondarySwitch = secondarySwitch;
    this.includeContainer = includeContainer;
    this.infoBlock = infoBlock;
    this.bodyText = bodyText;
    this.actionText = actionText;
    this.bottomContainer = bottomContainer;
    this.hintText = hintText;
    this.topBar = topBar;
    this.includedContent = includedContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
