/*
 * Handles Firebase in-app messaging events: the display and impression callbacks only log, while a
 * click reads the message's key/value data. A numeric coins value is granted through Game.addCoin,
 * tagged with the campaign name, and reloadcoins set to 1 reloads the coins and refreshes the
 * shop's coin button when the shop view exists.
 */
package com.obnevo.puzzlebook;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.Map;

class InAppMessageHandler implements FirebaseInAppMessagingClickListener, FirebaseInAppMessagingImpressionListener, FirebaseInAppMessagingDisplay {
    @Override
    public void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        Log.v(Game.TAG, "inapp displayMessage");
    }

    @Override
    public void impressionDetected(InAppMessage inAppMessage) {
        Log.v(Game.TAG, "inapp impressionDetected");
    }

    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        String actionUrl = action.getActionUrl();
        Log.v(Game.TAG, "In app message received" + inAppMessage.toString() + " action url: " + actionUrl);
        CampaignMetadata campaignMetadata = inAppMessage.getCampaignMetadata();
        Map<String,String> data = inAppMessage.getData();
        Log.v(Game.TAG, "In app message data: " + (data!=null ? data.size() : "--"));
        // Both data actions are skipped when the message carries no data map.
        if (data!=null){
            if (data.containsKey("coins")){
                Log.v(Game.TAG, "In app message coins");
                try {
                    // A missing or non-numeric value throws NumberFormatException, caught below,
                    // so no coins are added; negative values such as -5 parse and are passed on
                    // unchanged.
                    int coins = Integer.parseInt(data.get("coins"));
                    // With campaign "Spring" the tag is inapp_message~Spring; with no campaign
                    // metadata it ends at the tilde.
                    Game.addCoin(Game.pref,coins,false,4,"inapp_message"+ '~' + (campaignMetadata!=null ? campaignMetadata.getCampaignName() : ""));
                    Log.v(Game.TAG, "add coins " + coins);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Comparing from the literal tolerates a null value, and any value but "1" skips the
            // reload; it runs after the coin grant when both keys are present.
            if (data.containsKey("reloadcoins") && "1".equals(data.get("reloadcoins"))){
                Log.v(Game.TAG, "reloadcoins");
                // Without the magazine UI and its shop view nothing is reloaded, since the refresh
                // reaches into that view.
                if (Game.mMagazineUI!=null && Game.mMagazineUI.mShopView!=null){
                    Game.getCoins(Game.pref, true);
                    Game.mMagazineUI.mShopView.mTopPane._btnCoins.setCoinsText();
                }
            }
        }
    }
}
