/*
 * Runs every database operation of the analytics store on one dedicated worker thread, passing
 * each call to the interactor. Writes (delete, marking, prepare, meta and profile sync) are queued
 * and return at once. Reads and inserts are submitted and the caller blocks until the result is
 * ready. Tasks run one at a time in the order they were queued, so a prepare or a sync queued
 * earlier is finished before a later read or insert sees the database. After deleting rows, or
 * clearing their sending flag, the worker reports the count and the new database size to the
 * AppMetrica sender.
 */
package ru.melrano.mobile.clickstream.db;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.melrano.mobile.clickstream.AppMetricaDataSender;
import ru.melrano.mobile.clickstream.db.processor.SberbankAnalyticsDBInteractor;
import ru.melrano.mobile.clickstream.gateways.SberbankAnalyticsDBGateway;
import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.models.data.AnalyticsRequestBean;
import ru.melrano.mobile.clickstream.utils.CollectionUtils;
import ru.melrano.mobile.clickstream.utils.Preconditions;

/**
 * Gateway that owns the worker thread; the interactor it wraps is only ever called from that
 * thread.
 */
public class SberbankAnalyticsDBGatewayImpl implements SberbankAnalyticsDBGateway {

    private static final String TAG = "ClickstreamDBGateway";
    private static final String THREAD_NAME = "Analytics DB Worker";

    private final SberbankAnalyticsDBInteractor mAnalyticsDao;
    /**
     * Single-thread executor; the only place the interactor's work is run, which keeps database
     * access sequential.
     */
    private final ExecutorService mExecutorService;
    private final AppMetricaDataSender mAppMetricaDataSender;

    public SberbankAnalyticsDBGatewayImpl(@NonNull SberbankAnalyticsDBInteractor sberbankAnalyticsDao,
                                          @NonNull AppMetricaDataSender appMetricaDataSender) {
        mAnalyticsDao = Preconditions.checkNotNull(sberbankAnalyticsDao);
        mAppMetricaDataSender = Preconditions.checkNotNull(appMetricaDataSender);
        // The thread gets a fixed name so its log lines from the tasks below can be told apart.
        mExecutorService = Executors.newSingleThreadExecutor(r -> new Thread(r, THREAD_NAME));
    }

    @Override
    public void deleteData(@Nullable List<Long> idToRemove) {
        // When the list is rejected here, no task is queued and nothing is reported.
        if (CollectionUtils.isNotEmpty(idToRemove)) {
            mExecutorService.execute(() -> {
                Log.d(TAG, "Текущий поток: " + Thread.currentThread());
                mAnalyticsDao.removeData(idToRemove);
                Log.d(TAG, "События " + idToRemove + " успешно удалены из БД");
                // The size is read on the worker after the removal, so it already excludes the
                // deleted rows; true marks this report as a deletion, unlike the false sent after
                // un-marking.
                mAppMetricaDataSender.reportSimpleEvent(true, idToRemove.size(), mAnalyticsDao.getDatabaseSize());
            });
        }
    }

    @WorkerThread
    @Override
    @Nullable
    public List<AnalyticsData> getLostAnalyticsData(List<Long> data, int blockSize) {
        // Blocks until this task and every task queued before it have run; calling it from the
        // worker thread itself would wait on its own queue and never return.
        Future<List<AnalyticsData>> future = mExecutorService.submit(() -> mAnalyticsDao.getLostAnalyticsData(data, blockSize));
        List<AnalyticsData> result = null;
        try {
            result = future.get();
        } catch (ExecutionException | InterruptedException e) {
            // On failure or interrupt the method returns null, the same value the interactor gives
            // when nothing is found.
            e.printStackTrace();
        }
        return result;
    }

    @WorkerThread
    @Override
    @Nullable
    public AnalyticsRequestBean getLostStoredBean(int blockSize) {
        // Delegates to the interactor's getLastStoredBean, so the bean holds only events linked to
        // the latest meta and profile.
        Future<AnalyticsRequestBean> future = mExecutorService.submit(() -> mAnalyticsDao.getLastStoredBean(blockSize));
        AnalyticsRequestBean result = null;
        try {
            result = future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @WorkerThread
    @Nullable
    @Override
    public Map<String, String> getRestoreProfileData(@Nullable List<String> profileKeysToRestore) {
        Map<String, String> restoredData = null;
        // An empty key list returns null without touching the database, while a non-empty one
        // yields the interactor's map, which is never null.
        if (CollectionUtils.isNotEmpty(profileKeysToRestore)) {
            Future<Map<String, String>> future = mExecutorService.submit(() ->
                    mAnalyticsDao.restoreProfileData(profileKeysToRestore));
            try {
                restoredData = future.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        return restoredData;
    }

    @Override
    public void markDataAsNotSending(@Nullable List<Long> idToMark) {
        if (CollectionUtils.isNotEmpty(idToMark)) {
            mExecutorService.execute(() -> {
                Log.d(TAG, "Текущий поток: " + Thread.currentThread());
                mAnalyticsDao.markDataAsNotSending(idToMark);
                Log.d(TAG, "У событий " + idToMark + " снят статус текущей отправки");
                mAppMetricaDataSender.reportSimpleEvent(false, idToMark.size(), mAnalyticsDao.getDatabaseSize());
            });
        }
    }

    @Override
    public void markDataAsSending(@Nullable List<Long> idToMark) {
        // Unlike deleting and un-marking, setting the sending flag sends no report.
        if (CollectionUtils.isNotEmpty(idToMark)) {
            mExecutorService.execute(() -> {
                Log.d(TAG, "Текущий поток: " + Thread.currentThread());
                mAnalyticsDao.markDataAsSending(idToMark);
                Log.d(TAG, "Событиям " + idToMark + " установлен статус текущей отправки");
            });
        }
    }

    @Override
    public void prepareDb(Date oldestDate) {
        // Not blocking: callers rely on queue order, so tasks queued after this one run on the
        // prepared database.
        mExecutorService.execute(() -> {
            mAnalyticsDao.prepareDb(oldestDate);
            Log.d(TAG, "БД подготовлена к работе");
        });
    }

    @WorkerThread
    @Override
    public long storeNewData(@NonNull AnalyticsData analyticsData) {
        Future<Long> future = mExecutorService.submit(() -> mAnalyticsDao.addNewData(analyticsData));
        // 0 is returned both when the task fails and when the interactor stores nothing for lack
        // of meta or profile.
        long generatedId = 0;
        try {
            generatedId = future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return generatedId;
    }

    @Override
    public void updateMeta(@NonNull Map<String, String> metaMap) {
        // The map is captured by reference; the interactor copies it only when the task runs, so
        // changes the caller makes before then are included.
        mExecutorService.execute(() -> mAnalyticsDao.syncMeta(metaMap));
    }

    @Override
    public void updateProfile(@NonNull Map<String, String> profileMap) {
        mExecutorService.execute(() -> mAnalyticsDao.syncProfile(profileMap));
    }
}
