// Stand-in for the click-stream SDK's SberbankAnalyticsMetaDBEntity (ru.melrano.mobile.clickstream.db.processor.entities):
// a stored set of meta fields (sorted by key) and its row id.
package ru.melrano.mobile.clickstream.db.processor.entities;

import java.util.SortedMap;

public class SberbankAnalyticsMetaDBEntity {

    private int ownId;
    private SortedMap<String, String> metaMap;

    public int getOwnId() {
        return ownId;
    }

    public void setOwnId(int ownId) {
        this.ownId = ownId;
    }

    public SortedMap<String, String> getMetaMap() {
        return metaMap;
    }

    public void setMetaMap(SortedMap<String, String> metaMap) {
        this.metaMap = metaMap;
    }
}
