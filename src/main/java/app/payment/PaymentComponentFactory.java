/*
 * Assembles a PaymentViewModel from sixteen injected sources. The constructor stores each argument
 * in a field. Every get() calls each field's get() once, in declaration order, and passes the
 * results positionally to a new PaymentViewModel. Whether those sixteen values are shared or fresh
 * depends on the providers, not on this class.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentComponentFactory implements Factory {
    public final Provider<SPayStorage> sessionProvider;

    public final Provider<PaymentState> paymentStateProvider;

    public final Provider<SPayFetchUseCase> scenarioProvider;

    public final Provider<PaymentRepository> paymentRepositoryProvider;

    public final Provider<SPayRepositoryUseCase> bankAppProvider;

    public final Provider<PaymentState2> permissionProvider;

    public final Provider<GetSessionIdUseCase> settingsProvider;

    public final Provider<FingerprintViewModel> analyticsProvider;

    public final Provider<FingerprintParamsProvider> networkProvider;

    public final Provider<Logger> logProvider;

    public final Provider<SPayUseCase> fingerprintProvider;

    public final Provider<PaymentScenarioUseCase> cardProvider;

    public final Provider<SessionIdUseCase2> bnplProvider;

    public final Provider<ActionUseCase> resultProvider;

    public final Provider<BnplHandler> mainProvider;

    /**
     * Held as a raw DependencyProvider rather than a typed Provider, so its value is cast to
     * Dependencies in get().
     */
    public final DependencyProvider configProvider;

    /**
     * Parameter names do not match the fields they fill. For example, bnplModule, a
     * SettingsModule, is stored in settingsProvider, and interceptorFactory, a
     * NetworkInterceptorModule, is stored in logProvider. Go by the assignments below, not by the
     * names.
     */
    public PaymentComponentFactory(
            Provider<SPayStorage> sessionUseCaseProvider,
            Provider<PaymentState> orderScreenDataProvider,
            PaymentRepositoryFactory scenarioFactory,
            PaymentHandlerFactory2 paymentInfo,
            SPayUseCaseFactory bankAppSwitchFactory,
            PaymentInteractorFactory idProviderFactory,
            SettingsModule bnplModule,
            PaymentViewModelFactory permissionProviderFactory,
            ProvideFingerprintFactory localFormatProviderFactory,
            NetworkInterceptorModule interceptorFactory,
            PaymentViewModelFactory2 fingerprintApi,
            CardModule interactor,
            BnplModule appTool,
            HttpModule activateUseCase,
            Provider<BnplHandler> silentActionUseCaseProvider,
            DependencyProvider dynatraceUtilFactory
    ) {
        this.sessionProvider = sessionUseCaseProvider;
        this.paymentStateProvider = orderScreenDataProvider;

        // Typed factory classes are assigned to Provider fields of other types here, such as
        // PaymentRepositoryFactory into Provider<SPayFetchUseCase>. This compiles only because
        // each such class implements a compatible Provider type.
        this.scenarioProvider = scenarioFactory;
        this.paymentRepositoryProvider = paymentInfo;
        this.bankAppProvider = bankAppSwitchFactory;
        this.permissionProvider = idProviderFactory;
        this.settingsProvider = bnplModule;
        this.analyticsProvider = permissionProviderFactory;
        this.networkProvider = localFormatProviderFactory;
        this.logProvider = interceptorFactory;
        this.fingerprintProvider = fingerprintApi;
        this.cardProvider = interactor;
        this.bnplProvider = appTool;
        this.resultProvider = activateUseCase;
        this.mainProvider = silentActionUseCaseProvider;
        this.configProvider = dynatraceUtilFactory;
    }

    @Override
    public final Object get() {
        // Argument order must match the positional parameters of the PaymentViewModel constructor:
        // scenarioProvider's value is the third argument and paymentRepositoryProvider's value is
        // the fourth. Adding or reordering a dependency therefore means editing the constructor,
        // the fields and this call together.
        return new PaymentViewModel(
                sessionProvider.get(),
                paymentStateProvider.get(),
                this.scenarioProvider.get(),
                paymentRepositoryProvider.get(),
                this.bankAppProvider.get(),
                permissionProvider.get(),
                this.settingsProvider.get(),
                this.analyticsProvider.get(),
                this.networkProvider.get(),
                this.logProvider.get(),
                this.fingerprintProvider.get(),
                this.cardProvider.get(),
                this.bnplProvider.get(),
                this.resultProvider.get(),
                this.mainProvider.get(),
                (Dependencies) configProvider.get()
        );
    }
}
