// Stand-in for the click-stream SDK's AnalyticsData (ru.melrano.mobile.clickstream.models.data): one
// analytics event (category, action, type, value) and the time it happened.
package ru.melrano.mobile.clickstream.models.data;

import java.util.Date;

public class AnalyticsData {

    private final String eventCategory;
    private final String eventAction;
    private final String eventType;
    private final String value;
    private final Date timestamp;

    public AnalyticsData(String eventCategory, String eventAction, String eventType, String value, Date timestamp) {
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventType = eventType;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventType() {
        return eventType;
    }

    public String getValue() {
        return value;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
