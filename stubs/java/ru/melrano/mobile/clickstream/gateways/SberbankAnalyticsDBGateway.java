// Stand-in for the click-stream SDK's SberbankAnalyticsDBGateway (ru.melrano.mobile.clickstream.gateways):
// the event store as the rest of the SDK sees it.
package ru.melrano.mobile.clickstream.gateways;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.melrano.mobile.clickstream.models.data.AnalyticsData;
import ru.melrano.mobile.clickstream.models.data.AnalyticsRequestBean;

public interface SberbankAnalyticsDBGateway {

    void deleteData(List<Long> idToRemove);

    List<AnalyticsData> getLostAnalyticsData(List<Long> data, int blockSize);

    AnalyticsRequestBean getLostStoredBean(int blockSize);

    Map<String, String> getRestoreProfileData(List<String> profileKeysToRestore);

    void markDataAsNotSending(List<Long> idToMark);

    void markDataAsSending(List<Long> idToMark);

    void prepareDb(Date oldestDate);

    long storeNewData(AnalyticsData analyticsData);

    void updateMeta(Map<String, String> metaMap);

    void updateProfile(Map<String, String> profileMap);
}
