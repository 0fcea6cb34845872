/*
 * Builds the object graph behind the payment screens in one constructor pass: initialize creates
 * repository, fingerprint, use-case and view-model factories, feeding each the shared providers
 * read from SdkDependencies, then gathers eleven view-model factories into one class-keyed map.
 * Providers wrapped with DoubleCheck create their object lazily once and then return it, so
 * storage, the fingerprint SDK, its hook and helper, and each ViewModelFactory are shared. All
 * fields besides sdkDependencies and sdkModule are assigned inside initialize, so none is usable
 * before the constructor returns.
 */
package app.payment;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MapProviderFactory;

import javax.inject.Provider;

import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory;

public final class SdkComponent implements PaymentSubComponent {
    /**
     * Built from the same five inputs as sessionRepositoryFactory; both also take the bnpl handler
     * provider, unlike the order, token and settings repository factories.
     */
    public PaymentRepositoryFactory cardsRepositoryFactory;

    public PaymentInteractorFactory tokenRepositoryFactory;

    public SettingsModule bnplRepositoryFactory;

    public HandlerFactory handlerFactory;

    public PaymentComponentFactory viewModelMapHolder;

    /**
     * Single storage instance, created lazily through DoubleCheck and reused by the repositories,
     * use cases and PaymentComponentFactory.
     */
    public Provider<SPayStorage> sdkCacheProvider;

    public CardsViewModelFactory cardsViewModelFactory;

    public PaymentHandlerFactory2 sessionRepositoryFactory;

    public ScreenStateFactory screenStateFactory;

    public BnplViewModel2Factory bnplViewModel2Factory;

    public StoreFactory storeFactory;

    public Provider<ViewModelFactory<CardsViewModel>> cardsViewModelProvider;

    public Provider<FingerprintSdkFactory> fingerprintSdkProvider;

    public NoInternetConnectionPresenterFactory noInternetConnectionPresenterFactory;

    public SessionViewModelFactory sessionViewModelFactory;

    public Provider<ViewModelFactory<NoInternetConnectionPresenter>> noInternetConnectionPresenterProvider;

    public SPayLaunchViewModelFactory sPayLaunchViewModelFactory;

    public Provider<ViewModelFactory<BnplFailureViewModel>> bnplFailureViewModelProvider;

    public Provider<ViewModelFactory<CardSelectionViewModel>> cardSelectionViewModelProvider;

    /**
     * Class-keyed map of the eleven view-model factories; every ViewModelFactory2 created at the
     * end of initialize reads from this same map.
     */
    public MapProviderFactory viewModelFactoryMap;

    public SettingsViewModelFactory settingsViewModelFactory;

    public Provider<ViewModelFactory<AgreementViewModel>> agreementViewModelProvider;

    /**
     * Kept as a field and also passed to initialize, where only DataContractFactory uses it.
     */
    public final DataContractModule sdkModule;

    public Provider<ViewModelFactory<CardSelectionScreen>> cardSelectionScreenProvider;

    /**
     * Must be assigned before initialize runs, since initialize reads its factories and providers
     * from this field.
     */
    public final SdkDependencies sdkDependencies;

    public Provider<ViewModelFactory<Object>> objectViewModelProvider;

    public CardSelectionViewModelFactory cardSelectionViewModelFactory;

    public PaymentRepositoryProvider paymentApiFactory;

    public Provider<ViewModelFactory<BnplViewModel>> bnplViewModelProvider;

    public Provider<ViewModelFactory<BnplViewModel2>> bnplViewModel2Provider;

    public SPayUseCaseFactory orderRepositoryFactory;

    public Provider<ViewModelFactory<SPayLaunchViewModel>> sPayLaunchViewModelProvider;

    public Provider<ViewModelFactory<SettingsViewModel>> settingsViewModelProvider;

    public SdkComponent(SdkDependencies sdkDependencies, DataContractModule sdkModule, FingerprintModule fingerprintModule, FingerprintModule2 fingerprintModule2) {
        this.sdkDependencies = sdkDependencies;
        this.sdkModule = sdkModule;
        // initialize reads this.sdkDependencies, so the assignments above must come first; calling
        // it earlier would throw NullPointerException.
        initialize(sdkModule, fingerprintModule, fingerprintModule2);
    }

    public final void initialize(DataContractModule sdkModule, FingerprintModule fingerprintModule, FingerprintModule2 fingerprintModule2) {
        // DoubleCheck makes storage a lazily created singleton for this component; later steps
        // reuse this same provider, so every consumer sees one storage object.
        Provider provider = DoubleCheck.provider(new SPayStorageFactory(fingerprintModule2));
        this.sdkCacheProvider = provider;
        SdkDependencies sdkDependencies = this.sdkDependencies;
        Factory factory = sdkDependencies.contextFactory;
        SPayApiFactory sPayApiFactory = sdkDependencies.apiFactory;
        Provider<PaymentState> stateProvider = sdkDependencies.stateProvider;
        // Built once and shared by the five repository factories, PaymentViewModelFactory2 and the
        // request-handling factories below.
        this.paymentApiFactory = new PaymentRepositoryProvider(fingerprintModule2, factory, sPayApiFactory, stateProvider);
        Provider<BnplHandler> provider3 = sdkDependencies.bnplHandlerProvider;
        ExceptionHandlerProvider exceptionHandlerProvider2 = sdkDependencies.exceptionHandlerProvider;
        // The five repository factories all share fingerprintModule2, paymentApiFactory, the
        // storage provider and the exception handler provider.
        this.cardsRepositoryFactory = new PaymentRepositoryFactory(fingerprintModule2, paymentApiFactory, provider, provider3, exceptionHandlerProvider2);
        this.sessionRepositoryFactory = new PaymentHandlerFactory2(fingerprintModule2, paymentApiFactory, provider, provider3, exceptionHandlerProvider2);
        this.orderRepositoryFactory = new SPayUseCaseFactory(fingerprintModule2, paymentApiFactory, provider, exceptionHandlerProvider2);
        this.tokenRepositoryFactory = new PaymentInteractorFactory(fingerprintModule2, paymentApiFactory, provider, exceptionHandlerProvider2);
        this.bnplRepositoryFactory = new SettingsModule(fingerprintModule2, paymentApiFactory, provider, exceptionHandlerProvider2);
        ClientFactory clientFactory = sdkDependencies.clientFactory;
        // The fingerprint SDK and the reflective hook are created before the helper because the
        // helper's factory needs both providers; all three are singletons.
        this.fingerprintSdkProvider = DoubleCheck.provider(new FingerprintFactory(fingerprintModule, factory, clientFactory));
        Provider reflectiveHookProvider = DoubleCheck.provider(new ReflectiveHookFactory(fingerprintModule));
        Provider fingerprintHelperProvider = DoubleCheck.provider(new FingerprintHelperFactory(fingerprintModule, this.fingerprintSdkProvider, reflectiveHookProvider));
        // One helper provider feeds these three factories, so they share a single helper instance.
        PaymentViewModelFactory paymentViewModelFactory = new PaymentViewModelFactory(fingerprintModule2, fingerprintHelperProvider, this.sdkCacheProvider);
        ProvideFingerprintFactory provideFingerprintFactory = new ProvideFingerprintFactory(fingerprintModule2, fingerprintHelperProvider);
        FingerprintViewModelFactory fingerprintViewModelFactory = new FingerprintViewModelFactory(fingerprintModule2, fingerprintHelperProvider);
        PaymentRepositoryProvider paymentRepositoryProvider = this.paymentApiFactory;
        PaymentViewModelFactory2 paymentViewModelFactory2 = new PaymentViewModelFactory2(paymentRepositoryProvider, this.sdkCacheProvider, stateProvider, exceptionHandlerProvider2);
        // These three factories share the repository provider and exception handler;
        // HttpAccessFactory combines them with storage and state, and its result then feeds
        // CardModule_ProvideFactory.
        HttpModule_ProvideFactory httpProvideFactory = new HttpModule_ProvideFactory(fingerprintModule2, paymentRepositoryProvider, exceptionHandlerProvider2);
        MockAnswerFactory mockAnswerFactory = new MockAnswerFactory(fingerprintModule2, paymentRepositoryProvider, exceptionHandlerProvider2);
        MockOperatorFactory mockOperatorFactory = new MockOperatorFactory(paymentRepositoryProvider, exceptionHandlerProvider2);
        HttpAccessFactory httpAccessFactory = new HttpAccessFactory(httpProvideFactory, mockAnswerFactory, mockOperatorFactory, this.sdkCacheProvider, stateProvider);
        CardModule_ProvideFactory cardModuleProvideFactory = new CardModule_ProvideFactory(fingerprintModule2, paymentRepositoryProvider, stateProvider, this.sdkCacheProvider, httpAccessFactory);
        // The same BnplModule instance goes into PaymentComponentFactory and, as the third
        // constructor argument, into CardsViewModelFactory.
        BnplModule bnplModule = new BnplModule(stateProvider);
        // provider7 is the same bnplHandlerProvider already read as provider3.
        Provider<BnplHandler> provider7 = sdkDependencies.bnplHandlerProvider;
        DependencyProvider dependencyProvider = sdkDependencies.dependencyProvider;
        // PaymentComponentFactory gathers sixteen inputs, covering nearly everything built above,
        // and is the factory registered for PaymentViewModel.
        this.viewModelMapHolder = new PaymentComponentFactory(this.sdkCacheProvider, stateProvider, this.cardsRepositoryFactory, this.sessionRepositoryFactory, this.orderRepositoryFactory, this.tokenRepositoryFactory, this.bnplRepositoryFactory, paymentViewModelFactory, provideFingerprintFactory, fingerprintViewModelFactory, paymentViewModelFactory2, cardModuleProvideFactory, bnplModule, httpAccessFactory, provider7, dependencyProvider);
        this.storeFactory = new StoreFactory(dependencyProvider, stateProvider);
        BnplHandlerFactory bnplHandlerFactory = new BnplHandlerFactory(sdkDependencies.sDKHandlerFactory, stateProvider);
        this.bnplViewModel2Factory = new BnplViewModel2Factory(dependencyProvider, stateProvider, provider7, bnplHandlerFactory);
        this.sessionViewModelFactory = new SessionViewModelFactory(dependencyProvider, stateProvider, provider7);
        // One DataContractFactory built from sdkModule is shared by the launch, no-connection and
        // screen-state factories.
        DataContractFactory dataContractFactory = new DataContractFactory(sdkModule, stateProvider);
        this.sPayLaunchViewModelFactory = new SPayLaunchViewModelFactory(dependencyProvider, stateProvider, dataContractFactory);
        this.cardSelectionViewModelFactory = new CardSelectionViewModelFactory(dependencyProvider, stateProvider);
        this.handlerFactory = new HandlerFactory(dependencyProvider, stateProvider);
        this.noInternetConnectionPresenterFactory = new NoInternetConnectionPresenterFactory(dependencyProvider, stateProvider, dataContractFactory);
        this.screenStateFactory = new ScreenStateFactory(dependencyProvider, stateProvider, dataContractFactory);
        this.settingsViewModelFactory = new SettingsViewModelFactory(dependencyProvider, stateProvider);
        this.cardsViewModelFactory = new CardsViewModelFactory(dependencyProvider, stateProvider, bnplModule);
        // Maps each view model class to the factory that creates it.
        MapProviderFactory build = this.viewModelFactoryMap = MapProviderFactory.builder(11).put(PaymentViewModel.class, this.viewModelMapHolder).put(AgreementViewModel.class, this.storeFactory).put(BnplViewModel2.class, this.bnplViewModel2Factory).put(CardSelectionScreen.class, this.sessionViewModelFactory).put(SPayLaunchViewModel.class, this.sPayLaunchViewModelFactory).put(CardSelectionViewModel.class, this.cardSelectionViewModelFactory).put(BnplFailureViewModel.class, this.handlerFactory).put(NoInternetConnectionPresenter.class, this.noInternetConnectionPresenterFactory).put(BnplViewModel.class, this.screenStateFactory).put(SettingsViewModel.class, this.settingsViewModelFactory).put(CardsViewModel.class, this.cardsViewModelFactory).build();
        // All eleven providers wrap a ViewModelFactory2 over the same map and differ only in
        // declared type; each DoubleCheck keeps its own ViewModelFactory, so up to eleven separate
        // instances share one map. build is the same object as viewModelFactoryMap.
        this.objectViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(build));
        this.agreementViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.bnplViewModel2Provider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.cardSelectionScreenProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.sPayLaunchViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.noInternetConnectionPresenterProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.cardSelectionViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.bnplFailureViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.bnplViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.settingsViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
        this.cardsViewModelProvider = DoubleCheck.provider(new ViewModelFactory2<>(this.viewModelFactoryMap));
    }
}
