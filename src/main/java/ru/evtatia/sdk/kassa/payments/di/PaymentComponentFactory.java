/*
 * Builds a PaymentOptionListComponent from caller-supplied Params plus twelve dependencies pulled
 * from a PaymentProviders holder.
 */
package ru.evtatia.sdk.kassa.payments.di;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class PaymentComponentFactory implements PaymentOptionListComponent.ComponentFactory {
  public final PaymentProviders providers;

  public PaymentComponentFactory(PaymentProviders providers) {
    this.providers = providers;
  }

  @Override
  public final PaymentOptionListComponent createComponent(PaymentOptionListComponent.Params params) {
    // Each createComponent call invokes get() on every provider anew and passes params first, then
    // the values positionally; whether repeated calls share instances depends on how each provider
    // was built.
    return new PaymentOptionListComponent(
        params,
        providers.contextProvider.get(),
        providers.paymentOptionListInteractorProvider.get(),
        providers.paymentParametersProvider.get(),
        providers.sessionMetricsProvider.get(),
        providers.metricsReporterProvider.get(),
        providers.analyticsProvider.get(),
        providers.logoutProvider.get(),
        providers.paymentOptionsModelProvider.get(),
        providers.unbindProvider.get(),
        providers.paymentOptionListViewModelProvider.get(),
        providers.paymentOptionListProvider.get(),
        providers.configProvider.get());
  }
}
