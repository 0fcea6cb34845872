// Stand-in for the click-stream SDK's SberbankAnalyticsDao (ru.melrano.mobile.clickstream.db.processor):
// the event database's queries (a Room DAO in the SDK): events, and the meta and profile field sets
// that events point to.
package ru.melrano.mobile.clickstream.db.processor;

import java.util.List;

import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsDataDBEntity;
import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsMetaDBEntity;
import ru.melrano.mobile.clickstream.db.processor.entities.SberbankAnalyticsProfileDBEntity;

public interface SberbankAnalyticsDao {

    SberbankAnalyticsMetaDBEntity getMetaById(int id);

    SberbankAnalyticsProfileDBEntity getProfileById(int id);

    List<SberbankAnalyticsMetaDBEntity> getAllMeta();

    List<SberbankAnalyticsProfileDBEntity> getAllProfile();

    long insertData(SberbankAnalyticsDataDBEntity entity);

    int getSize();

    SberbankAnalyticsMetaDBEntity getLastMeta();

    SberbankAnalyticsProfileDBEntity getLastProfile();

    List<SberbankAnalyticsDataDBEntity> getDataByMetaProfile(int metaId, int profileId, int limit);

    List<SberbankAnalyticsDataDBEntity> getDataByMetaProfileAndNotId(List<Long> ids, int metaId, int profileId, int limit);

    List<SberbankAnalyticsDataDBEntity> getDataFromOneBean(int id);

    void markDataIsNotSending(List<Long> ids);

    void markDataIsSending(List<Long> ids);

    void markAllDataIsNotSending();

    void deleteDataBeforeDate(String date);

    void removeData(List<Long> ids);

    void cleanMeta();

    void insertMeta(SberbankAnalyticsMetaDBEntity entity);

    void cleanProfile();

    void insertProfile(SberbankAnalyticsProfileDBEntity entity);
}
