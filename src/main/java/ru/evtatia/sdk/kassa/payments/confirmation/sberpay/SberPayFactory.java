/*
 * Creates a SberPayViewModel from its params, asking the holder's provider for the SberPayApi on
 * every create call rather than keeping one API instance in the factory.
 */
package ru.evtatia.sdk.kassa.payments.confirmation.sberpay;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class SberPayFactory implements SberPayViewModel.Creator {
  public final SberPayServiceHolder holder;

  public SberPayFactory(SberPayServiceHolder holder) {
    this.holder = holder;
  }

  @Override
  public final SberPayViewModel create(SberPayViewModel.Params params) {
    SberPayApi api = holder.serviceProvider.get();
    return new SberPayViewModel(api, params);
  }
}
