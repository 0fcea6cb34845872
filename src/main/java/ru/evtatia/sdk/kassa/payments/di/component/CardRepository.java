/*
 * Builds a hand-written dependency graph for the payments SDK. The constructor stores the Context,
 * TestParameters and ComponentModule, then initialize turns each supplied module and value into a
 * provider held in a public field. Plain values become InstanceFactory instances. Every other
 * binding except configurationFactory is wrapped in DoubleCheck.provider, so its factory runs at
 * most once and every consumer shares that one result. Providers are created in dependency order
 * and passed by reference into later factories. That way metrics, secure storage, configuration,
 * HTTP clients and the payment API all draw on the same cached instances, which callers read from
 * the fields after construction.
 */
package ru.evtatia.sdk.kassa.payments.di.component;

import android.content.Context;

import com.yandex.metrica.IReporter;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.evtatia.sdk.kassa.payments.api.failures.ApiFailures;
import ru.evtatia.sdk.kassa.payments.api.PaymentApi;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;
import ru.evtatia.sdk.kassa.payments.config.ConfigModule;
import ru.evtatia.sdk.kassa.payments.config.ConfigRepository;
import ru.evtatia.sdk.kassa.payments.config.ConfigRepositoryFactory;
import ru.evtatia.sdk.kassa.payments.di.module.ApiFailuresFactory;
import ru.evtatia.sdk.kassa.payments.di.module.ComponentModule;
import ru.evtatia.sdk.kassa.payments.di.module.ConfigurationFactory;
import ru.evtatia.sdk.kassa.payments.di.module.ConfigurationModule;
import ru.evtatia.sdk.kassa.payments.di.module.BnplHandler;
import ru.evtatia.sdk.kassa.payments.di.module.ErrorFormatterFactory;
import ru.evtatia.sdk.kassa.payments.di.module.HttpClientFactory;
import ru.evtatia.sdk.kassa.payments.di.module.HttpFactory;
import ru.evtatia.sdk.kassa.payments.di.module.MetricaClientFactory;
import ru.evtatia.sdk.kassa.payments.di.module.MetricaModule;
import ru.evtatia.sdk.kassa.payments.di.module.MetricaReporterFactory;
import ru.evtatia.sdk.kassa.payments.di.module.MetricsAnalyticsFactory;
import ru.evtatia.sdk.kassa.payments.di.module.MetricsFactory;
import ru.evtatia.sdk.kassa.payments.di.module.MetricsModule;
import ru.evtatia.sdk.kassa.payments.di.module.MetricsReporterFactory;
import ru.evtatia.sdk.kassa.payments.di.module.NavigationFactory;
import ru.evtatia.sdk.kassa.payments.di.module.NavigationModule;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentApiFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentMethodModule;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentMethodsFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentOptionFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentOptionListFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentOptionModule;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentProcessorFactory;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentsAppModule;
import ru.evtatia.sdk.kassa.payments.di.module.PaymentsModule;
import ru.evtatia.sdk.kassa.payments.di.module.ScreenPresenter;
import ru.evtatia.sdk.kassa.payments.di.module.SecureCryptoFactory;
import ru.evtatia.sdk.kassa.payments.di.module.SecureHttpClientFactory;
import ru.evtatia.sdk.kassa.payments.di.module.SecureKeyFactory;
import ru.evtatia.sdk.kassa.payments.di.module.SecureModule;
import ru.evtatia.sdk.kassa.payments.di.module.SecureProcessorFactory;
import ru.evtatia.sdk.kassa.payments.di.module.SecureSessionFactory;
import ru.evtatia.sdk.kassa.payments.di.module.ServicesModule;
import ru.evtatia.sdk.kassa.payments.di.module.TmxProviderFactory;
import ru.evtatia.sdk.kassa.payments.di.module.TokenClientFactory;
import ru.evtatia.sdk.kassa.payments.di.module.TokenStorageFactory;
import ru.evtatia.sdk.kassa.payments.metrics.Metrics;
import ru.evtatia.sdk.kassa.payments.metrics.MetricaClient;
import ru.evtatia.sdk.kassa.payments.metrics.MetricsAnalytics;
import ru.evtatia.sdk.kassa.payments.metrics.MetricsLogger;
import ru.evtatia.sdk.kassa.payments.metrics.MetricsReporter;
import ru.evtatia.sdk.kassa.payments.navigation.Navigation;
import ru.evtatia.sdk.kassa.payments.payment.PaymentMethodRepository;
import ru.evtatia.sdk.kassa.payments.payment.PaymentOption;
import ru.evtatia.sdk.kassa.payments.payment.PaymentProcessor;
import ru.evtatia.sdk.kassa.payments.payment.PaymentRepository;
import ru.evtatia.sdk.kassa.payments.paymentOptionList.PaymentOptionList;
import ru.evtatia.sdk.kassa.payments.errorFormatter.ErrorFormatter;
import ru.evtatia.sdk.kassa.payments.secure.SecureCrypto;
import ru.evtatia.sdk.kassa.payments.secure.SecureKey;
import ru.evtatia.sdk.kassa.payments.secure.SecureProcessor;
import ru.evtatia.sdk.kassa.payments.secure.SecureSession;
import ru.evtatia.sdk.kassa.payments.secure.TokenStorage;
import ru.evtatia.sdk.kassa.payments.tmx.Tmx;
import ru.evtatia.sdk.kassa.payments.http.HttpClient;
import ru.evtatia.sdk.yooprofiler.YooProfiler;

/**
 * Apart from the three final fields, each field is null until initialize assigns it, and the
 * constructor calls initialize before returning. Calling initialize again replaces every provider
 * with new wrappers, so instances cached by the old ones are no longer reachable through these
 * fields.
 */
public final class CardRepository {

    /**
     * The same Context object that initialize wraps in contextFactory.
     */
    public final Context context;

    /**
     * The same TestParameters object that initialize wraps in parametersFactory.
     */
    public final TestParameters testParameters;

    public final ComponentModule componentModule;

    /**
     * Returns the constructor's Context on every get and is passed to most factories below, from
     * the Metrica reporter through to the secure HTTP client.
     */
    public Factory contextFactory;

    /**
     * One IReporter feeds the Metrica client, metrics, metrics reporter, metrics analytics and
     * metrics logger factories, so all five report through a single instance once it is created.
     */
    public Provider<IReporter> metricaReporterProvider;

    public Provider<MetricaClient> metricaClientProvider;

    /**
     * Returns the constructor's TestParameters on every get; navigation, metrics reporting,
     * configuration, the config repository and the HTTP client factories all receive it.
     */
    public Factory parametersFactory;

    public Provider<Navigation> navigationProvider;

    /**
     * Shared by paymentProvider and paymentProcessorProvider, so both are built from the same
     * PaymentMethodRepository.
     */
    public Provider<PaymentMethodRepository> paymentMethodsProvider;

    public Provider<PaymentRepository> paymentProvider;

    public Provider<ErrorFormatter> errorFormatterProvider;

    public Provider<Metrics> metricsProvider;

    public Provider<MetricsReporter> metricsReporterProvider;

    /**
     * A bare factory with no DoubleCheck wrapper, so this class caches nothing for it. Whether
     * token storage, the secure processor and the payment option receive one configuration object
     * or separate ones depends on what ConfigurationFactory.get returns.
     */
    public ConfigurationFactory configurationFactory;

    /**
     * One TokenStorage is handed to both the secure session and secure crypto factories.
     */
    public Provider<TokenStorage> tokenStorageProvider;

    public Provider<MetricsAnalytics> metricsAnalyticsProvider;

    public Provider<SecureKey> secureKeyProvider;

    public Provider<SecureSession> secureSessionProvider;

    public Provider<SecureCrypto> secureCryptoProvider;

    /**
     * One SecureProcessor is shared by the payment option, token client and secure HTTP client
     * factories.
     */
    public Provider<SecureProcessor> secureProcessorProvider;

    public Provider<PaymentOption> paymentOptionProvider;

    public Provider<MetricsLogger> metricsLoggerProvider;

    /**
     * The first of three OkHttpClient providers; this one feeds only the config repository. Each
     * of the three DoubleCheck wrappers caches independently, so this class does not tie them to
     * one client.
     */
    public Provider<OkHttpClient> httpClientProvider;

    public Provider<ApiFailures> apiFailuresProvider;

    public Provider<ConfigRepository> configProvider;

    public Provider<HttpClient> httpProvider;

    /**
     * Wraps shopName, which reaches only the token client and secure HTTP client factories.
     */
    public Factory stringFactory;

    /**
     * OkHttpClient built with the shop name and SecureProcessor; it is handed to the payment API
     * factory.
     */
    public Provider<OkHttpClient> tokenClientProvider;

    public Provider<PaymentApi> paymentApiProvider;

    public Provider<PaymentProcessor> paymentProcessorProvider;

    public Provider<PaymentOptionList> paymentOptionListProvider;

    public Provider<Tmx> tmxProvider;

    public Provider<YooProfiler> yooProfilerProvider;

    /**
     * Built from the same inputs as tokenClientProvider but through SecureHttpClientFactory, and
     * cached in its own wrapper.
     */
    public Provider<OkHttpClient> secureHttpClientProvider;

    /**
     * Sets the three final fields first, then delegates all provider wiring to initialize.
     * shopName is not kept as a field; it lives only inside stringFactory.
     */
    public CardRepository(ComponentModule componentModule,
                          ConfigurationModule configurationModule,
                          PaymentsModule paymentsModule,
                          MetricaModule metricaModule,
                          SecureModule secureModule,
                          NavigationModule navigationModule,
                          ServicesModule servicesModule,
                          ConfigModule configModule,
                          PaymentsAppModule paymentsAppModule,
                          PaymentMethodModule paymentMethodModule,
                          BnplHandler bnplHandler,
                          PaymentOptionModule paymentOptionModule,
                          Context context,
                          TestParameters testParameters,
                          String shopName) {
        this.context = context;
        this.testParameters = testParameters;
        this.componentModule = componentModule;

        // After this call every provider field is non-null. DoubleCheck wrappers do not call their
        // factories until the first get, so no dependency is actually created here.
        initialize(configurationModule,
                paymentsModule,
                metricaModule,
                secureModule,
                navigationModule,
                servicesModule,
                configModule,
                paymentsAppModule,
                paymentMethodModule,
                bnplHandler,
                paymentOptionModule,
                context,
                testParameters,
                shopName);
    }

    // Builds the providers of the object graph, each dependency before its users.
    @SuppressWarnings({"unchecked"})
    public final void initialize(ConfigurationModule configurationModule,
                            PaymentsModule paymentsModule,
                            MetricaModule metricaModule,
                            SecureModule secureModule,
                            NavigationModule navigationModule,
                            ServicesModule servicesModule,
                            ConfigModule configModule,
                            PaymentsAppModule paymentsAppModule,
                            PaymentMethodModule paymentMethodModule,
                            BnplHandler bnplHandler,
                            PaymentOptionModule paymentOptionModule,
                            Context context,
                            TestParameters testParameters,
                            String shopName) {


        // InstanceFactory.create throws NullPointerException for a null argument, so a null
        // context, testParameters or shopName makes construction fail at the matching create call.
        this.contextFactory = InstanceFactory.create(context);
        // Each provider must be assigned before a later line passes it into a factory. Moving this
        // line below the Metrica client line, for example, would hand MetricaClientFactory a null
        // provider.
        this.metricaReporterProvider = DoubleCheck.provider(new MetricaReporterFactory(bnplHandler, this.contextFactory));
        this.metricaClientProvider = DoubleCheck.provider(new MetricaClientFactory(metricaModule, this.metricaReporterProvider));
        this.parametersFactory = InstanceFactory.create(testParameters);
        this.navigationProvider = DoubleCheck.provider(new NavigationFactory(servicesModule, this.contextFactory, this.parametersFactory));
        this.paymentMethodsProvider = DoubleCheck.provider(new PaymentMethodsFactory(paymentsModule));
        this.paymentProvider = DoubleCheck.provider(new PaymentFactory(paymentsModule, this.paymentMethodsProvider));
        this.errorFormatterProvider = DoubleCheck.provider(new ErrorFormatterFactory(servicesModule, this.contextFactory));
        // The (Provider) casts pass providers as raw types; the unchecked conversions this causes
        // are what the annotation on initialize suppresses.
        this.metricsProvider = DoubleCheck.provider(new MetricsFactory(metricaModule, (Provider) this.metricaReporterProvider));
        this.metricsReporterProvider = DoubleCheck.provider(new MetricsReporterFactory(metricaModule, (Provider) this.metricaReporterProvider, this.parametersFactory, this.contextFactory));
        this.configurationFactory = new ConfigurationFactory(configurationModule, this.contextFactory, this.parametersFactory);
        this.tokenStorageProvider = DoubleCheck.provider(new TokenStorageFactory(paymentsAppModule, this.configurationFactory));
        this.metricsAnalyticsProvider = DoubleCheck.provider(new MetricsAnalyticsFactory(metricaModule, (Provider) this.metricaReporterProvider));
        // Secure key is built after metricsAnalyticsProvider because it takes that provider; it in
        // turn must precede the session and crypto factories that take it.
        this.secureKeyProvider = DoubleCheck.provider(new SecureKeyFactory(paymentsAppModule, this.contextFactory, this.metricsAnalyticsProvider));
        this.secureSessionProvider = DoubleCheck.provider(new SecureSessionFactory(paymentsAppModule, (Provider) this.tokenStorageProvider, this.secureKeyProvider));
        this.secureCryptoProvider = DoubleCheck.provider(new SecureCryptoFactory(paymentsAppModule, (Provider) this.tokenStorageProvider, this.secureKeyProvider));
        // The secure processor needs the session and crypto providers, and both of those need
        // token storage and the secure key. These lines therefore keep the order token storage,
        // key, session, crypto, processor.
        this.secureProcessorProvider = DoubleCheck.provider(new SecureProcessorFactory(paymentMethodModule, this.configurationFactory, (Provider) this.secureSessionProvider, this.secureCryptoProvider));
        this.paymentOptionProvider = DoubleCheck.provider(new PaymentOptionFactory(paymentOptionModule, (Provider) this.secureProcessorProvider, this.configurationFactory, this.parametersFactory));
        // The metrics logger reuses the single reporter, context and parameters, and must exist
        // before the config repository that takes it.
        this.metricsLoggerProvider = DoubleCheck.provider(new MetricsModule(metricaModule, this.parametersFactory, this.contextFactory, this.metricaReporterProvider));
        this.httpClientProvider = DoubleCheck.provider(new HttpClientFactory(secureModule, this.contextFactory, this.parametersFactory));
        this.apiFailuresProvider = DoubleCheck.provider(new ApiFailuresFactory(servicesModule));
        // The config repository depends on the logger, the HTTP client and API failures assigned
        // on the three lines above. The apiFailuresProvider instance is later also given to the
        // payment API.
        this.configProvider = DoubleCheck.provider(new ConfigRepositoryFactory(configModule, this.contextFactory, this.metricsLoggerProvider, this.parametersFactory, this.httpClientProvider, this.apiFailuresProvider));
        // The HTTP provider reaches the network only through configProvider, which carries
        // httpClientProvider inside it.
        this.httpProvider = DoubleCheck.provider(new HttpFactory(navigationModule, this.parametersFactory, this.configProvider));
        this.stringFactory = InstanceFactory.create(shopName);
        this.tokenClientProvider = DoubleCheck.provider(new TokenClientFactory(secureModule, this.contextFactory, this.parametersFactory, this.stringFactory, this.secureProcessorProvider));
        // The payment API joins the two chains built above: the HTTP provider (through the config
        // repository) and the token client (through the secure processor). It also takes the
        // shared API failures mapper.
        this.paymentApiProvider = DoubleCheck.provider(new PaymentApiFactory(servicesModule, (Provider) this.httpProvider, (Provider) this.tokenClientProvider, this.apiFailuresProvider));
        // Reuses paymentMethodsProvider, so the processor and paymentProvider see the same method
        // repository.
        this.paymentProcessorProvider = DoubleCheck.provider(new PaymentProcessorFactory(paymentsModule, this.paymentMethodsProvider));
        this.paymentOptionListProvider = DoubleCheck.provider(new PaymentOptionListFactory(paymentsModule));
        this.tmxProvider = DoubleCheck.provider(new TmxProviderFactory(servicesModule));
        this.yooProfilerProvider = DoubleCheck.provider(new ScreenPresenter(servicesModule, this.contextFactory));
        this.secureHttpClientProvider = DoubleCheck.provider(new SecureHttpClientFactory(secureModule, this.contextFactory, this.parametersFactory, this.stringFactory, this.secureProcessorProvider));
    }
}
