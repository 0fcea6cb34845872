// Stand-in for the kassa SDK's PaymentOptionListComponent (ru.evtatia.sdk.kassa.payments.di): the
// dependency graph of the payment option list screen, holding what PaymentComponentFactory gives it.
package ru.evtatia.sdk.kassa.payments.di;

import android.content.Context;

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

/**
 * Bundles the payment option list screen's dependencies as thirteen public final fields, each
 * stored as given by the constructor, with no null checks. ComponentFactory declares one method
 * that builds a component from Params, and Params holds no fields, so the screen passes no data
 * through it.
 */
public final class PaymentOptionListComponent {

    public interface ComponentFactory {

        PaymentOptionListComponent createComponent(Params params);
    }

    /** The screen's own arguments. */
    public static final class Params {
    }

    public final Params params;
    public final Context context;
    public final PaymentOptionListInteractor interactor;
    public final PaymentParameters paymentParameters;
    public final SessionMetrics sessionMetrics;
    public final MetricsReporter metricsReporter;
    public final Analytics analytics;
    public final Logout logout;
    public final PaymentOptionsModel paymentOptionsModel;
    public final Unbind unbind;
    public final PaymentOptionListViewModel viewModel;
    public final PaymentOptionList paymentOptionList;
    public final Config config;

    public PaymentOptionListComponent(Params params, Context context,
            PaymentOptionListInteractor interactor, PaymentParameters paymentParameters,
            SessionMetrics sessionMetrics, MetricsReporter metricsReporter, Analytics analytics,
            Logout logout, PaymentOptionsModel paymentOptionsModel, Unbind unbind,
            PaymentOptionListViewModel viewModel, PaymentOptionList paymentOptionList, Config config) {
        this.params = params;
        this.context = context;
        this.interactor = interactor;
        this.paymentParameters = paymentParameters;
        this.sessionMetrics = sessionMetrics;
        this.metricsReporter = metricsReporter;
        this.analytics = analytics;
        this.logout = logout;
        this.paymentOptionsModel = paymentOptionsModel;
        this.unbind = unbind;
        this.viewModel = viewModel;
        this.paymentOptionList = paymentOptionList;
        this.config = config;
    }
}
