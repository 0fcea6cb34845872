// Stand-in for Firebase In-App Messaging's InAppMessage: a campaign's message and its custom data.
package com.google.firebase.inappmessaging.model;

import java.util.Map;

/**
 * Concrete here, unlike Firebase's abstract InAppMessage, holding only campaign and data.
 */
public class InAppMessage {
    private final CampaignMetadata campaignMetadata;
    private final Map<String, String> data;

    public InAppMessage(CampaignMetadata campaignMetadata, Map<String, String> data) {
        this.campaignMetadata = campaignMetadata;
        this.data = data;
    }

    public CampaignMetadata getCampaignMetadata() {
        return campaignMetadata;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "InAppMessage{campaign=" + (campaignMetadata != null ? campaignMetadata.getCampaignName() : null) + ", data=" + data + "}";
    }
}
