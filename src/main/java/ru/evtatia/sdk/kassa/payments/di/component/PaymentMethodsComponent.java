/*
 * Wires payment-method dependencies on top of an AppComponent: a SberPay service provider and
 * factory, a confirmation factory, and a bank-list repository provider and factory. The
 * constructor stores the AppComponent and then runs initialize, which builds provider graphs from
 * the three modules and AppComponent providers. Inner pieces are wrapped with DoubleCheck so each
 * is created at most once, on first get(), while the three factory fields hold fixed instances.
 */
package ru.evtatia.sdk.kassa.payments.di.component;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

import ru.evtatia.sdk.kassa.payments.confirmation.ConfigSource;
import ru.evtatia.sdk.kassa.payments.confirmation.ConfirmationFactoryImpl;
import ru.evtatia.sdk.kassa.payments.confirmation.sberpay.SberPayFactory;
import ru.evtatia.sdk.kassa.payments.confirmation.sberpay.SberPayService;
import ru.evtatia.sdk.kassa.payments.confirmation.sberpay.SberPayServiceHolder;
import ru.evtatia.sdk.kassa.payments.di.module.ApiClientModule;
import ru.evtatia.sdk.kassa.payments.di.module.BankListModule;
import ru.evtatia.sdk.kassa.payments.di.module.ClientModule;
import ru.evtatia.sdk.kassa.payments.di.module.ConfirmationModule;
import ru.evtatia.sdk.kassa.payments.di.module.ConfirmationSourceModule;
import ru.evtatia.sdk.kassa.payments.di.module.DefaultModule;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentModule;
import ru.evtatia.sdk.kassa.payments.di.module.ScenarioSubmodule;
import ru.evtatia.sdk.kassa.payments.di.module.SberPayModule;
import ru.evtatia.sdk.kassa.payments.di.module.TokenModule;
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl.BankListFactoryImpl;
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl.BankListHolder;
import ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.impl.BankListRepository;

public final class PaymentMethodsComponent {
  public final AppComponent appComponent;

  /**
   * Fields other than appComponent are non-final and stay null until initialize assigns them.
   */
  public Factory<ConfirmationFactoryImpl> confirmationFactory;

  public Provider<SberPayService> sberPayProvider;

  public Factory<SberPayFactory> sberPayFactory;

  public Factory<BankListFactoryImpl> bankListFactory;

  public Provider<BankListRepository> bankListProvider;

  public final void initialize(
      final PaymentModule paymentModule,
      final DefaultModule defaultModule,
      final ConfirmationModule confirmationModule) {
    // Built first because sberPayFactory below wraps this provider; the ClientModule provider
    // nested here is referenced only in this chain, so its cached client is kept apart from the
    // bank-list chain's separately cached ApiClientModule.
    this.sberPayProvider =
        DoubleCheck.provider(
            new SberPayModule(
                confirmationModule,
                appComponent.paymentApiProvider,
                DoubleCheck.provider(
                    new ClientModule(
                        defaultModule,
                        appComponent.httpClientProvider,
                        appComponent.tokenClientProvider,
                        appComponent.apiFailureMapperProvider)),
                appComponent.configProvider));
    // TokenModule and ConfirmationSourceModule both receive confirmationModule, and each gets its
    // own DoubleCheck, so the token source is cached apart from the confirmation source built on
    // it.
    this.confirmationFactory =
        InstanceFactory.create(
            new ConfirmationFactoryImpl(
                new ConfigSource(
                    DoubleCheck.provider(
                        new ConfirmationSourceModule(
                            confirmationModule,
                            DoubleCheck.provider(
                                new TokenModule(confirmationModule, appComponent.paymentApiProvider))
                            ))
                )));
    this.sberPayFactory =
        InstanceFactory.create(
            new SberPayFactory(
                new SberPayServiceHolder(sberPayProvider)));
    // Must precede bankListFactory, which reads this field; assigning them the other way round
    // would hand BankListHolder a null provider.
    this.bankListProvider =
        DoubleCheck.provider(
            new ScenarioSubmodule(
                paymentModule,
                appComponent.contextFactory,
                DoubleCheck.provider(
                    new BankListModule(
                        paymentModule,
                        DoubleCheck.provider(
                            new ApiClientModule(
                                paymentModule,
                                appComponent.httpClientProvider,
                                appComponent.tokenClientProvider,
                                appComponent.apiFailureMapperProvider)),
                        appComponent.paymentApiProvider))));
    this.bankListFactory =
        InstanceFactory.create(
            new BankListFactoryImpl(
                new BankListHolder(
                    appComponent.sessionMetricsProvider,
                    bankListProvider)));
  }

  public PaymentMethodsComponent(
      AppComponent appComponentParam,
      PaymentModule paymentModuleParam,
      DefaultModule defaultModuleParam,
      ConfirmationModule confirmationModuleParam) {
    // appComponent has to be set before initialize, which reads its providers; calling initialize
    // first would throw NullPointerException on the first appComponent access.
    this.appComponent = appComponentParam;
    initialize(paymentModuleParam, defaultModuleParam, confirmationModuleParam);
  }
}
