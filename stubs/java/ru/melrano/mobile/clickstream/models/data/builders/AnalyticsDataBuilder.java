// Stand-in for the click-stream SDK's AnalyticsDataBuilder (ru.melrano.mobile.clickstream.models.data.builders):
// builds an AnalyticsData stamped with the time of build().
package ru.melrano.mobile.clickstream.models.data.builders;

import java.util.Date;

import ru.melrano.mobile.clickstream.models.data.AnalyticsData;

public class AnalyticsDataBuilder {

    private String eventCategory;
    private String eventAction;
    private String eventType;
    private String value;

    public AnalyticsDataBuilder setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
        return this;
    }

    public AnalyticsDataBuilder setEventAction(String eventAction) {
        this.eventAction = eventAction;
        return this;
    }

    public AnalyticsDataBuilder setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public AnalyticsDataBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public AnalyticsData build() {
        return new AnalyticsData(eventCategory, eventAction, eventType, value, new Date());
    }
}
