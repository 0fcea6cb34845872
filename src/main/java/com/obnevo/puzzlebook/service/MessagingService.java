/*
 * Handles Firebase Cloud Messaging pushes. The data payload can grant coins, refresh the coin
 * label, reload the challenge and championship games, and decide how the notification part is
 * shown. A "lang" value that differs from Game.lang stops processing only after the data part has
 * been applied. The notification text is shown as a dialog while Game.Instance exists, or as a
 * long toast. When Game.Instance is null, the text is also saved under "cloud_message" as four
 * pipe-separated fields.
 */
package com.obnevo.puzzlebook.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obnevo.puzzlebook.ChallengeGames;
import com.obnevo.puzzlebook.ChampionatGames;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;
import com.obnevo.puzzlebook.MagazineUI;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(Game.TAG, "From: " + remoteMessage.getFrom());
        Log.v("PUZZLE", "Remote message: " + Game.Instance);

        String infoLink = null;
        boolean needDialog = false;
        String token = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(Game.TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> dataItem = remoteMessage.getData();
            // Only the value "dialog" selects a dialog; any other or missing type falls back to a
            // toast.
            needDialog = dataItem.containsKey("type") && "dialog".equals(dataItem.get("type"));
            infoLink = dataItem.containsKey("url") ? dataItem.get("url") : null;
            token = dataItem.containsKey("lang") ? dataItem.get("lang") : null;
            if (dataItem.containsKey("coins")){
                try{
                    // A non-numeric value is only printed, which skips the grant but still lets
                    // the reload keys below run. Negative values parse and are passed to
                    // Game.addCoin as they are.
                    int coins = Integer.parseInt(dataItem.get("coins"));
                    Game.addCoin(PreferenceManager.getDefaultSharedPreferences(this), coins, false, 4, "inapp_message~");
                    Log.v("PUZZLE", "add coins " + coins);
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            if (dataItem.containsKey("reloadcoins") && "1".equals(dataItem.get("reloadcoins"))){
                Log.v("PUZZLE", "reloadcoins");
                MagazineUI magazineUI = Game.mMagazineUI;
                // The coin label is reloaded only while the magazine UI and its shop view exist;
                // otherwise the reload request is skipped, not deferred.
                if (magazineUI != null && magazineUI.mShopView != null) {
                    Game.getCoins(Game.pref, true);
                    Game.mMagazineUI.mShopView.mTopPane._btnCoins.setCoinsText();
                }
            }
            if (dataItem.containsKey("reloadchallenge") && "1".equals(dataItem.get("reloadchallenge"))){
                ChallengeGames.reloadGame();
            }
            if (dataItem.containsKey("reloadchamp") && "1".equals(dataItem.get("reloadchamp"))){
                ChampionatGames.reloadGame();
            }


        }

        // Messages without a lang key always pass this check. For a mismatched language, coins and
        // reloads have already been applied, but no text is shown or stored.
        if (token != null && !Game.lang.equals(token)){
            return;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(Game.TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            if (needDialog){
                // Without a link, the plain OK dialog is used. With a link, the link is placed on
                // the activity and dialog 109 is opened on the UI thread. If Game.Instance is
                // null, neither path shows anything.
                if (infoLink == null && Game.Instance != null) {
                    Game.Instance.showOkDialog(remoteMessage.getNotification().getBody());
                } else {
                    // infoLink is assigned more than once, so the Runnable needs this final copy
                    // to capture it.
                    final String infoFunction = infoLink;
                    if (Game.Instance != null) {
                        Game.Instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Game.Instance.m_infoLink = infoFunction;
                                Game.Instance.showOldDialog(109, title, body);
                            }
                        });
                    }
                }
            } else {
                Game.toastLong(remoteMessage.getNotification().getBody());
            }
            if (Game.Instance == null){
                try{
                    Log.v("PUZZLE", "Game not started, store cloud message");
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = pref.edit();
                    // With a dialog, link L, title T and body B, the stored value is
                    // "dialog|L|T|B". With no dialog and no link, it is "no|no|T|B".
                    editor.putString("cloud_message", (needDialog ? "dialog" : "no") + "|" + (infoLink == null ? "no" : infoLink) + "|" + title + "|" + body);
                    editor.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
