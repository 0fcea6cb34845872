/*
 * Maps analytics events between the model used by the gateway and the DAO's database entities, and
 * links each stored event to the current meta and profile rows. Syncing meta or profile first
 * calls the DAO's clean method, then inserts one new row holding a sorted copy of the map. A new
 * event gets the ids of the last meta and profile rows, and is not inserted unless both exist.
 * Reads take a block of events for the latest meta and profile, or for one stored id, and turn
 * them back into AnalyticsData, wrapped with both maps into an AnalyticsRequestBean. No threading
 * here; each method runs on its caller's thread.
 */
package ru.melrano.mobile.clickstream.db.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsDataDBEntity;
import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsMetaDBEntity;
import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsProfileDBEntity;
import ru.melrano.mobile.clickstream.db.processor.entities.converter.SberbankAnalyticsDataDBEntityConverter;
import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.models.data.AnalyticsRequestBean;
import ru.melrano.mobile.clickstream.utils.AnalyticsTimeFormatUtils;
import ru.melrano.mobile.clickstream.utils.CollectionUtils;
import ru.melrano.mobile.clickstream.utils.Preconditions;
import ru.melrano.mobile.clickstream.utils.StringUtils;

/**
 * Stateless apart from the DAO and converter, so all consistency depends on callers serializing
 * calls, as the gateway's single worker does.
 */
public final class SberbankAnalyticsDBInteractorImpl implements SberbankAnalyticsDBInteractor {

    private final SberbankAnalyticsDao mSberbankAnalyticsDao;
    /**
     * Used both ways: convert for model to entity on insert, reverseList for entities back to
     * models on read.
     */
    private final SberbankAnalyticsDataDBEntityConverter mConverter;

    public SberbankAnalyticsDBInteractorImpl(@NonNull SberbankAnalyticsDao sberbankAnalyticsDao) {
        mSberbankAnalyticsDao = Preconditions.checkNotNull(sberbankAnalyticsDao);
        mConverter = new SberbankAnalyticsDataDBEntityConverter();
    }

    @Nullable
    private SortedMap<String, String> getMetaById(int id) {
        //читаем из БД мету, связанную с id
        //или оставляем null
        SberbankAnalyticsMetaDBEntity metaEntity = mSberbankAnalyticsDao.getMetaById(id);
        // Stays null when no meta row has this id, which makes getStoredBean return null.
        SortedMap<String, String> metaMap = null;
        if (metaEntity != null) {
            metaMap = metaEntity.getMetaMap();
        }
        return metaMap;
    }

    @Nullable
    private SortedMap<String, String> getProfileById(int id) {
        //читаем из БД профиль, связанный с id
        //или оставляем null
        SberbankAnalyticsProfileDBEntity profileEntity = mSberbankAnalyticsDao.getProfileById(id);
        SortedMap<String, String> profileMap = null;
        if (profileEntity != null) {
            profileMap = profileEntity.getProfileMap();
        }
        return profileMap;
    }

    @Override
    public long addNewData(AnalyticsData analyticsData) {
        SberbankAnalyticsDataDBEntity entity = mConverter.convert(analyticsData);
        // Stays 0 when either meta or profile is missing, so the event is dropped; syncMeta and
        // syncProfile must have run before any event can be stored.
        long dbGeneratedId = 0;
        //получаем данные по мете
        //Всегда берем последние данные - выставляем указатель на них
        SberbankAnalyticsMetaDBEntity metaEntity = CollectionUtils.lastOrNull(mSberbankAnalyticsDao.getAllMeta());//получаем всю мету > выставляем указатель на последние данные
        // lastOrNull gives null for an empty list, which skips the insert below.
        SberbankAnalyticsProfileDBEntity profileEntity = CollectionUtils.lastOrNull(mSberbankAnalyticsDao.getAllProfile());
        if (metaEntity != null && profileEntity != null) {
            entity.setMetaId(metaEntity.getOwnId());//связываем аналитику с соответствующим набором константных полей
            entity.setProfileId(profileEntity.getOwnId());//связываем аналитику с соответствующим профилем клиента
            // The row id from the DAO is what callers later pass to mark or remove this event.
            dbGeneratedId = mSberbankAnalyticsDao.insertData(entity);//и добавляем аналитику в БД с указателем
        }
        return dbGeneratedId;
    }

    @Override
    public int getDatabaseSize() {
        return mSberbankAnalyticsDao.getSize();
    }

    @Nullable
    @Override
    public AnalyticsRequestBean getLastStoredBean(int maxBlockSize) {
        List<SberbankAnalyticsDataDBEntity> dataEntityList = null;
        AnalyticsRequestBean bean = null;
        SberbankAnalyticsMetaDBEntity metaEntity = mSberbankAnalyticsDao.getLastMeta();
        SberbankAnalyticsProfileDBEntity profileEntity = mSberbankAnalyticsDao.getLastProfile();
        if (metaEntity != null && profileEntity != null
                && metaEntity.getMetaMap() != null && profileEntity.getProfileMap() != null) {
            // Only events pointing to the current meta and profile ids are fetched, at most
            // maxBlockSize of them; events linked to older rows are not returned here.
            dataEntityList = mSberbankAnalyticsDao.getDataByMetaProfile(metaEntity.getOwnId(), profileEntity.getOwnId(), maxBlockSize);
            // No matching events gives a null bean rather than one with an empty list.
            if (CollectionUtils.isNotEmpty(dataEntityList)) {
                bean = new AnalyticsRequestBean(metaEntity.getMetaMap(), profileEntity.getProfileMap(), mConverter.reverseList(dataEntityList));
            }
        }
        return bean;
    }

    @Nullable
    @Override
    public List<AnalyticsData> getLostAnalyticsData(List<Long> analyticsData, int maxBlockSize) {
        List<SberbankAnalyticsDataDBEntity> dataEntityList = null;
        List<AnalyticsData> lostAnalytics = null;
        SberbankAnalyticsMetaDBEntity metaEntity = mSberbankAnalyticsDao.getLastMeta();
        SberbankAnalyticsProfileDBEntity profileEntity = mSberbankAnalyticsDao.getLastProfile();
        if (metaEntity != null && profileEntity != null
                && metaEntity.getMetaMap() != null && profileEntity.getProfileMap() != null) {
            // Same query as in getLastStoredBean, but the DAO also leaves out the ids passed in;
            // the result is returned without maps.
            dataEntityList = mSberbankAnalyticsDao.getDataByMetaProfileAndNotId(analyticsData, metaEntity.getOwnId(), profileEntity.getOwnId(), maxBlockSize);
            if (CollectionUtils.isNotEmpty(dataEntityList)) {
                lostAnalytics = mConverter.reverseList(dataEntityList);
            }
        }
        return lostAnalytics;
    }


    @Nullable
    @Override
    public AnalyticsRequestBean getStoredBean(int id) {
        List<SberbankAnalyticsDataDBEntity> dataEntityList = mSberbankAnalyticsDao.getDataFromOneBean(id);

        if (CollectionUtils.isEmpty(dataEntityList)) return null;

        // Meta and profile are taken from the first entity only, and that pair is used for the
        // whole list.
        SortedMap<String, String> metaMap = getMetaById(dataEntityList.get(0).getMetaId());//извлекаем мету
        SortedMap<String, String> profileMap = getProfileById(dataEntityList.get(0).getProfileId());//извлекаем профиль клиента

        AnalyticsRequestBean bean = null;

        // If either row is gone, null is returned even though events were found.
        if (metaMap != null && profileMap != null) {//если найдены все данные < их записываем по шаблону
            bean = new AnalyticsRequestBean(metaMap, profileMap, mConverter.reverseList(dataEntityList));
        }//генерируем рассылку с аналитическими данными
        return bean;
    }

    @Override
    public void markDataAsNotSending(@NonNull List<Long> dataId) {
        mSberbankAnalyticsDao.markDataIsNotSending(dataId);
    }

    @Override
    public void markDataAsSending(@NonNull List<Long> dataId) {
        mSberbankAnalyticsDao.markDataIsSending(dataId);
    }

    @Override
    public void prepareDb(Date oldestAcceptedDate) {
        // Sending flags are cleared first, so events left marked by an earlier run can be picked
        // up again; then rows older than the date, formatted by AnalyticsTimeFormatUtils, are
        // deleted.
        mSberbankAnalyticsDao.markAllDataIsNotSending();
        mSberbankAnalyticsDao.deleteDataBeforeDate(AnalyticsTimeFormatUtils.formatDate(oldestAcceptedDate));
    }

    @Override
    public void removeData(@NonNull List<Long> idsToRemove) {
        mSberbankAnalyticsDao.removeData(idsToRemove);
    }

    @NonNull
    @Override
    public Map<String, String> restoreProfileData(@NonNull List<String> keysToRestore) {
        // Never null: no profile, or an empty one, yields an empty map.
        Map<String, String> restoredData = new HashMap<>();
        //берем последние данные профиля клиента
        SberbankAnalyticsProfileDBEntity profileEntity = mSberbankAnalyticsDao.getLastProfile();
        if (profileEntity != null && !CollectionUtils.isEmpty(profileEntity.getProfileMap())) {
            String value;
            for (String key : keysToRestore) {
                value = profileEntity.getProfileMap().get(key);
                // Keys whose stored value is null or empty are skipped; for keys [a, b] and
                // profile {a=1, b=""} the result is {a=1}.
                if (StringUtils.isNotEmpty(value)) {
                    restoredData.put(key, value);
                }
            }
        }
        return restoredData;
    }

    @Override
    public void syncMeta(Map<String, String> metaMap) {
        //удаляем все прошлые меты
        mSberbankAnalyticsDao.cleanMeta();
        SberbankAnalyticsMetaDBEntity metaEntity = new SberbankAnalyticsMetaDBEntity();
        // The TreeMap orders keys and is a separate copy, so later edits to the caller's map do
        // not reach the stored entity.
        metaEntity.setMetaMap(new TreeMap<>(metaMap));//сохраняем отсортированную копию полученной меты
        mSberbankAnalyticsDao.insertMeta(metaEntity);//вносим мету в БД
    }

    @Override
    public void syncProfile(Map<String, String> profileMap) {
        //удаляем все прошлые профили
        mSberbankAnalyticsDao.cleanProfile();
        SberbankAnalyticsProfileDBEntity profileEntity = new SberbankAnalyticsProfileDBEntity();
        // Same clean-then-insert pattern as syncMeta, giving addNewData and the reads one latest
        // profile row to point to.
        profileEntity.setProfileMap(new TreeMap<>(profileMap));//сохраняем отсортированную копию полученного профиля
        mSberbankAnalyticsDao.insertProfile(profileEntity);//вносим в БД
    }
}
