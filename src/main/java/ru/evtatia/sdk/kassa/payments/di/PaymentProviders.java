/*
 * Groups the twelve Provider references that PaymentComponentFactory reads when it builds a
 * PaymentOptionListComponent. Nothing here calls get(), so each dependency is produced only when
 * the factory asks for it, and as often as it asks unless the provider itself caches.
 */
package ru.evtatia.sdk.kassa.payments.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.config.Config;
import ru.evtatia.sdk.kassa.payments.logout.Logout;
import ru.evtatia.sdk.kassa.payments.metrics.Analytics;
import ru.evtatia.sdk.kassa.payments.metrics.MetricsReporter;
import ru.evtatia.sdk.kassa.payments.metrics.SessionMetrics;
import ru.evtatia.sdk.kassa.payments.model.PaymentOptionsModel;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionList;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionListInteractor;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionListViewModel;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.unbind.Unbind;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class PaymentProviders {
  /**
   * Declared as Provider though the constructor takes a Factory; Dagger's Factory extends
   * Provider, so the narrower argument is accepted and stored under the wider type.
   */
  public final Provider<Context> contextProvider;

  public final Provider<PaymentOptionListInteractor> paymentOptionListInteractorProvider;

  public final Provider<PaymentParameters> paymentParametersProvider;

  public final Provider<SessionMetrics> sessionMetricsProvider;

  public final Provider<MetricsReporter> metricsReporterProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Logout> logoutProvider;

  public final Provider<PaymentOptionsModel> paymentOptionsModelProvider;

  public final Provider<Unbind> unbindProvider;

  public final Provider<PaymentOptionListViewModel> paymentOptionListViewModelProvider;

  public final Provider<PaymentOptionList> paymentOptionListProvider;

  public final Provider<Config> configProvider;

  /**
   * References are stored as given with no null checks, so a null provider surfaces only later, as
   * a NullPointerException when createComponent calls get() on it. Every field is final and set
   * once here, so one holder can serve any number of factory calls without changing.
   */
  public PaymentProviders(
      Factory<Context> contextProvider,
      Provider<PaymentOptionListInteractor> paymentOptionListInteractorProvider,
      Provider<PaymentParameters> paymentParametersProvider,
      Provider<SessionMetrics> sessionMetricsProvider,
      Provider<MetricsReporter> metricsReporterProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Logout> logoutProvider,
      Provider<PaymentOptionsModel> paymentOptionsModelProvider,
      Provider<Unbind> unbindProvider,
      Provider<PaymentOptionListViewModel> paymentOptionListViewModelProvider,
      Provider<PaymentOptionList> paymentOptionListProvider,
      Provider<Config> configProvider) {
    this.contextProvider = contextProvider;
    this.paymentOptionListInteractorProvider = paymentOptionListInteractorProvider;
    this.paymentParametersProvider = paymentParametersProvider;
    this.sessionMetricsProvider = sessionMetricsProvider;
    this.metricsReporterProvider = metricsReporterProvider;
    this.analyticsProvider = analyticsProvider;
    this.logoutProvider = logoutProvider;
    this.paymentOptionsModelProvider = paymentOptionsModelProvider;
    this.unbindProvider = unbindProvider;
    this.paymentOptionListViewModelProvider = paymentOptionListViewModelProvider;
    this.paymentOptionListProvider = paymentOptionListProvider;
    this.configProvider = configProvider;
  }
}
