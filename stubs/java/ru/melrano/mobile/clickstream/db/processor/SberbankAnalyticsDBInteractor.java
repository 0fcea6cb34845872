// Stand-in for the click-stream SDK's SberbankAnalyticsDBInteractor (ru.melrano.mobile.clickstream.db.processor):
// the event database's operations above the DAO.
package ru.melrano.mobile.clickstream.db.processor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.models.data.AnalyticsRequestBean;

public interface SberbankAnalyticsDBInteractor {

    long addNewData(AnalyticsData analyticsData);

    int getDatabaseSize();

    AnalyticsRequestBean getLastStoredBean(int maxBlockSize);

    List<AnalyticsData> getLostAnalyticsData(List<Long> analyticsData, int maxBlockSize);

    AnalyticsRequestBean getStoredBean(int id);

    void markDataAsNotSending(List<Long> dataId);

    void markDataAsSending(List<Long> dataId);

    void prepareDb(Date oldestAcceptedDate);

    void removeData(List<Long> idsToRemove);

    Map<String, String> restoreProfileData(List<String> keysToRestore);

    void syncMeta(Map<String, String> metaMap);

    void syncProfile(Map<String, String> profileMap);
}
