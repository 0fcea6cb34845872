/*
 * Supplies the PaymentOptionList binding. The Singleton scope holds only because CardRepository
 * caches this factory's result in a DoubleCheck wrapper.
 */
package ru.evtatia.sdk.kassa.payments.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionList;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionListImpl;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PaymentOptionListFactory implements Factory<PaymentOptionList> {
  public final PaymentsModule module;

  public PaymentOptionListFactory(PaymentsModule module) {
    this.module = module;
  }

  @Override
  public PaymentOptionList get() {
    // Returns a new, empty PaymentOptionListImpl on every call. Without the DoubleCheck wrapper,
    // each caller would get a separate list; the null check never triggers on a constructor
    // result.
    return Preconditions.checkNotNullFromProvides(new PaymentOptionListImpl());
  }
}
