/*
 * Wraps a Provider of SberPayApi so that the factory obtains the API when it creates a view model,
 * not when it is constructed.
 */
package ru.evtatia.sdk.kassa.payments.confirmation.sberpay;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class SberPayServiceHolder {
  public final Provider<SberPayApi> serviceProvider;

  public SberPayServiceHolder(Provider<SberPayApi> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }
}
