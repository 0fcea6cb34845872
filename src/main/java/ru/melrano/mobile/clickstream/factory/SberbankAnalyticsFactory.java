/*
 * Assembles the analytics mediator from its collaborators, all configured from the configurator
 * and context the factory holds. buildSberbankAnalyticsMediator creates one analytics entity and
 * hands that same instance both to the mediator and to the timer handler, whose callback is the
 * entity's requestRequestBean. Storage is either a Room database paired with an AppMetrica sender
 * or a stub, depending on the configurator. Text input events reach the mediator's input gateway
 * through the process-wide singleton storage that the input watchers also use. Each build call
 * creates new gateways, a new database builder and a new timer thread.
 */
package ru.melrano.mobile.clickstream.factory;

import android.content.Context;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.yandex.metrica.IReporter;
import com.yandex.metrica.ReporterConfig;
import com.yandex.metrica.YandexMetrica;

import ru.melrano.mobile.clickstream.AppMetricaDataSender;
import ru.melrano.mobile.clickstream.configuration.SberbankAnalyticsConfigurator;
import ru.melrano.mobile.clickstream.db.SberbankAnalyticsDBGatewayImpl;
import ru.melrano.mobile.clickstream.db.StubSberbankAnalyticsDBGatewayImpl;
import ru.melrano.mobile.clickstream.db.processor.SberbankAnalyticsDB;
import ru.melrano.mobile.clickstream.db.processor.SberbankAnalyticsDBInteractorImpl;
import ru.melrano.mobile.clickstream.gateways.SberbankAnalyticsDBGateway;
import ru.melrano.mobile.clickstream.gateways.SberbankAnalyticsInputHandlerGateway;
import ru.melrano.mobile.clickstream.gateways.SberbankAnalyticsMetaAndProfileGateway;
import ru.melrano.mobile.clickstream.gateways.SberbankAnalyticsNetworkGateway;
import ru.melrano.mobile.clickstream.handler.ITimerHandler;
import ru.melrano.mobile.clickstream.handler.TimerHandler;
import ru.melrano.mobile.clickstream.inputhandler.SberbankAnalyticsInputHandlerGatewayImpl;
import ru.melrano.mobile.clickstream.inputhandler.processor.SberbankAnalyticsTextInputEntitiesFactory;
import ru.melrano.mobile.clickstream.interactor.SberbankAnalyticsMediator;
import ru.melrano.mobile.clickstream.interactor.SberbankAnalyticsMediatorImpl;
import ru.melrano.mobile.clickstream.meta.SberbankAnalyticsMetaAndProfileGatewayImpl;
import ru.melrano.mobile.clickstream.models.data.SberbankAnalyticsEntity;
import ru.melrano.mobile.clickstream.network.SberbankAnalyticsNetworkGatewayImpl;
import ru.melrano.mobile.clickstream.utils.Preconditions;

/**
 * Фабрика создания интеранктора по сбору и отправке действий пользователей
 *
 */
public class SberbankAnalyticsFactory {

    /**
     * The same key is used to activate the reporter and to look it up, so both calls must agree on
     * it.
     */
    private static final String API_KEY = "YOUR_APPMETRICA_API_KEY";

    private static final String TIMER_THREAD_NAME = "Timer thread";

    private final Context mContext;
    private final SberbankAnalyticsConfigurator mConfigurator;

    public SberbankAnalyticsFactory(@NonNull SberbankAnalyticsConfigurator configurator,
                                    @NonNull Context context) {
        mConfigurator = Preconditions.checkNotNull(configurator);
        mContext = Preconditions.checkNotNull(context);
    }

    @NonNull
    private ITimerHandler buildTimerHandler(SberbankAnalyticsEntity sberbankAnalyticsEntity) {

        // Each call starts a dedicated thread whose looper runs the timer handler; the thread must
        // be started before getLooper is called, because HandlerThread returns no looper for a
        // thread that has not started.
        final HandlerThread handlerThread = new HandlerThread(TIMER_THREAD_NAME);
        handlerThread.start();
        // The timer receives a method reference to the shared entity's requestRequestBean together
        // with the configured timer delay.
        return new TimerHandler(handlerThread.getLooper(), sberbankAnalyticsEntity::requestRequestBean,
                mConfigurator.timerDelay());
    }

    @NonNull
    private SberbankAnalyticsInputHandlerGateway buildSberbankAnalyticsInputHandlerGateway() {
        // Uses the same singleton storage instance that every SberbankAnalyticsTextInputWatcher
        // writes to, so watcher events and this gateway meet in one place.
        return new SberbankAnalyticsInputHandlerGatewayImpl(SberbankAnalyticsTextInputEntitiesFactory
                .getSingletonStorage());
    }

    @NonNull
    private SberbankAnalyticsMetaAndProfileGateway buildSberbankAnalyticsMetaAndProfileGateway() {
        return new SberbankAnalyticsMetaAndProfileGatewayImpl(mConfigurator.metaCollectorGetter(),
                mConfigurator.profileCollectorGetter());
    }


    @NonNull
    private SberbankAnalyticsEntity buildSberbankAnalyticsEntity() {

        return new SberbankAnalyticsEntity(
                mConfigurator.chunkSizeGetter());
    }

    @NonNull
    private SberbankAnalyticsNetworkGateway buildSberbankAnalyticsNetworkGateway() {
        return new SberbankAnalyticsNetworkGatewayImpl(mConfigurator);
    }

    @NonNull
    private SberbankAnalyticsDBGateway buildSberbankAnalyticsDBGateway() {
        // With the database disabled, a stub gateway is returned and AppMetrica is never
        // activated, since initAppMetrica is reached only in the other branch.
        if (!mConfigurator.isDbEnabled()) {
            return new StubSberbankAnalyticsDBGatewayImpl();
        } else {
            final IReporter appMetrica = initAppMetrica();
            // Destructive fallback means that a schema version change without a matching migration
            // drops and recreates the tables, losing any events stored so far.
            SberbankAnalyticsDB analyticsDB = Room
                    .databaseBuilder(mContext, SberbankAnalyticsDB.class, "sberbank_analytics.db")
                    .fallbackToDestructiveMigration()
                    .build();
            return new SberbankAnalyticsDBGatewayImpl(
                    new SberbankAnalyticsDBInteractorImpl(analyticsDB.getSberbankAnalyticsDao()),
                    new AppMetricaDataSender(appMetrica));
        }
    }

    private IReporter initAppMetrica() {
        final ReporterConfig reporterConfig = ReporterConfig.newConfigBuilder(API_KEY).build();
        YandexMetrica.activateReporter(mContext, reporterConfig);
        return YandexMetrica.getReporter(mContext, API_KEY);
    }

    /**
     * Создание интеркатора
     *
     * @return объект интерактора по сбору и отправке действий пользователей
     */
    @NonNull
    public SberbankAnalyticsMediator buildSberbankAnalyticsMediator() {
        // The entity is built once so that the mediator and the timer handler reference the same
        // instance; the timer handler is built last, from that variable.
        final SberbankAnalyticsEntity sberbankAnalyticsEntity = buildSberbankAnalyticsEntity();
        return new SberbankAnalyticsMediatorImpl(buildSberbankAnalyticsNetworkGateway(),
                buildSberbankAnalyticsDBGateway(), buildSberbankAnalyticsMetaAndProfileGateway(),
                buildSberbankAnalyticsInputHandlerGateway(),
                sberbankAnalyticsEntity, mConfigurator, buildTimerHandler(sberbankAnalyticsEntity));
    }
}
