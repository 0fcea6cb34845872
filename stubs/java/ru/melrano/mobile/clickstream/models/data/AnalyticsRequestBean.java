// Stand-in for the click-stream SDK's AnalyticsRequestBean (ru.melrano.mobile.clickstream.models.data):
// one batch to send, the meta and profile fields it was recorded under and its events.
package ru.melrano.mobile.clickstream.models.data;

import java.util.List;
import java.util.SortedMap;

public class AnalyticsRequestBean {

    private final SortedMap<String, String> meta;
    private final SortedMap<String, String> profile;
    private final List<AnalyticsData> data;

    public AnalyticsRequestBean(SortedMap<String, String> meta, SortedMap<String, String> profile, List<AnalyticsData> data) {
        this.meta = meta;
        this.profile = profile;
        this.data = data;
    }

}
