// Stand-in for the click-stream SDK's SberbankAnalyticsProfileDBEntity (ru.melrano.mobile.clickstream.db.processor.entities):
// a stored set of user profile fields (sorted by key) and its row id.
package ru.melrano.mobile.clickstream.db.processor.entities;

import java.util.SortedMap;

public class SberbankAnalyticsProfileDBEntity {

    private int ownId;
    private SortedMap<String, String> profileMap;

    public int getOwnId() {
        return ownId;
    }

    public void setOwnId(int ownId) {
        this.ownId = ownId;
    }

    public SortedMap<String, String> getProfileMap() {
        return profileMap;
    }

    public void setProfileMap(SortedMap<String, String> profileMap) {
        this.profileMap = profileMap;
    }
}
