// Stand-in for the click-stream SDK's SberbankAnalyticsDataDBEntity (ru.melrano.mobile.clickstream.db.processor.entities):
// a stored event row, pointing at the meta and profile field sets it was recorded under.
package ru.melrano.mobile.clickstream.db.processor.entities;

public class SberbankAnalyticsDataDBEntity {

    public final String eventCategory;
    public final String eventAction;
    public final String eventType;
    public final String value;
    public final String timestamp;
    private int metaId;
    private int profileId;

    public SberbankAnalyticsDataDBEntity(String eventCategory, String eventAction, String eventType, String value, String timestamp) {
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventType = eventType;
        this.value = value;
        this.timestamp = timestamp;
    }

    public int getMetaId() {
        return metaId;
    }

    public void setMetaId(int metaId) {
        this.metaId = metaId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
