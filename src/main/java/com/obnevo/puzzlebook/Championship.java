/*
 * Static championship helpers. taskDone posts a finished game's score to the server with retries,
 * getTimeResult formats seconds as h:mm:ss, requestUrl sends requests to the championship server,
 * and avatarLoaded forwards avatar-load notices to two game lists. taskDone looks up its
 * DuelSession in mRankGameToScreenMap by the page object's settings id, so that session has to be
 * registered before the game ends.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.Magazine;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class Championship {

	public static final NumberFormat nf = new DecimalFormat("00");
	
	public static final DateFormat dparseFormat = new SimpleDateFormat("dd/MM/yy");
	
	public static HashMap<String, String> mPuzzleMemoryMap = new HashMap<String, String>();
	
	/**
	 * Maps a page object's settings id to its duel session; taskDone returns at once while the map
	 * is empty.
	 */
	public static HashMap<String, DuelSession> mRankGameToScreenMap = new HashMap<String, DuelSession>();
	
	public static void taskDone(final Magazine pMag, final PageObject pageObject) {
		
		if (pMag == null)
			return;
		
		if (pageObject == null)
			return;
		
		if (pageObject.Settings_2 == null)
			return;
		
		if (pageObject.Settings_2.id == null)
			return;
		
		if (mRankGameToScreenMap.size() == 0)
			return;
		
		new Thread(() -> {
            // Up to 10 attempts. A rejected reply triggers a toast and a 1 s pause, and
            // interruption ends the loop. An exception (id not in the map, non-numeric reply) is
            // logged, reported with the same toast and followed by the same pause.
            for (int max_repeat_requests = 10; max_repeat_requests > 0; max_repeat_requests--){
                String result = "";
                try {

                    DuelSession duelSession = mRankGameToScreenMap.get(pageObject.Settings_2.id);

                    // The payload is the hash, magazine id and session score joined by commas,
                    // then encrypted.
                    String encString = Game.getHash() + "," + pMag.id + "," + duelSession.getScore();

                    String encrypted = DBUtil.encrypt(encString);

                    result = requestUrl(new String[]{"e","d"}, new String[] {
                        "endgame", 
                        encrypted});

                    if ((result != null) && (!result.isEmpty()) && (!result.contains("<"))){

                        // A valid reply is a number, passed to the session as its timer start; a
                        // non-numeric reply lands in the catch.
                        long parseLong = Long.parseLong(result);
                        duelSession.startTimer(parseLong);

                        SharedPreferences.Editor eddie = pMag.pref.edit();
                        // Records the result under the settings id: a flag set to 1 and the
                        // session's current time text.
                        eddie.putInt(pageObject.Settings_2.id + "_score", 1);
                        eddie.putString(pageObject.Settings_2.id +"_sz_scr", duelSession.currentTimeText());
                        eddie.apply();

                        Game.toastShortColor(
                                Game.r.getString(R.string.champ_result_registered),
                                ElementColor.dark_gray_green.getColor());

                        ChampionatGames.reloadGame();
                        ChampionatRankTable.reload();

                        Game.a.showAdSingleFull();
                        Game.a.delayFullscreen();
                        return;

                    }

                    Game.toastShortColor(Game.r.getString(R.string.cant_connect_retry), ElementColor.dark_red.getColor());

                    try { Thread.sleep(1000); } catch (InterruptedException e) { return; }

                } catch (Exception e1) {
                    Log.e(Game.TAG, e1.getMessage(), e1);

                    Log.v(Game.TAG, "Championship post error, server answer is: " + result);

                    Game.toastShortColor(Game.r.getString(R.string.cant_connect_retry), ElementColor.dark_red.getColor());

                    try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                }
            }
        }, "Championship Task Done Thread").start();
	}
	
	/**
	 * Example: 3725 s gives hours 1, remainder 125, minutes 2, seconds 5, so "1:02:05". Hours are
	 * not zero-padded.
	 */
	public static String getTimeResult(int pTimeSeconds) {
		
		int hours = pTimeSeconds / 3600;
		int chamsec = pTimeSeconds - hours * 3600;
		int minu = chamsec / 60;
		int sec = chamsec - minu * 60;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(hours);
		sb.append(":");
		sb.append(nf.format(minu));
		sb.append(":");
		sb.append(nf.format(sec));
		
		return sb.toString();
	}
	
	public static String requestUrl(String[] key, String[] value) {
		return DBUtil.httpServerRequest(key, value, getDownloadUrl(Game.Instance), 5000);
	}
	
	public static String getDownloadUrl(Context pContext){
		// The championship server address is the download URL with "puzzleshop" replaced by
		// "pchamp".
		return DBUtil.getDownloadUrl(pContext).replace("puzzleshop", "pchamp");
	}

	public static void avatarLoaded(String pName){
		ChampionatGames.reloadAvatar(pName);
		ChallengeGames.reloadAvatar(pName);
	}
}
