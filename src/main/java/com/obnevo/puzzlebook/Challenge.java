/*
 * Defines bit-flag constants for puzzle kinds, queue types and pay types, turns a few single game
 * flags into localized names, and reports a finished challenge game to the challenge server.
 * requestUrl builds the challenge endpoint from the shop download URL and is shared with
 * ChallengeQueue. taskDone works on a background thread: it looks up the duel session keyed by the
 * page object's settings id, sends an encrypted "endgame" request with the player hash, magazine
 * id and session score, and retries when the server cannot be reached. A positive duel id in the
 * reply starts the session timer, stores result markers in the magazine preferences, reloads the
 * challenge games and shows a full-screen ad.
 */
package com.obnevo.puzzlebook;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.Magazine;

public class Challenge {
    /**
     * Game kinds are distinct single bits, so a selection of several games fits in one int mask;
     * for example SUDOKU_DIFF_1 | BATTLESHIP gives 0x81.
     */
    public static final int GAME_SUDOKU_DIFF_1 = 0x01;
    public static final int GAME_SUDOKU_DIFF_3 = 0x02;
    public static final int GAME_SUDOKU_DIFF_5 = 0x04;
    public static final int GAME_BATTLESHIP = 0x80;
    public static final int GAME_JAPANESE = 0x0400;
    public static final int GAME_PUZZLEWORD = 0x020000;

    /**
     * Queue-type bits; ChallengeQueue masks the server's queue flags with TOSS to choose between
     * the countdown and the wait-for-opponent text.
     */
    public static final int GAME_QUEUE_TYPE_IMIDIATELY = 0x01;
    public static final int GAME_QUEUE_TYPE_TOSS = 0x02;

    public static final int GAME_PAY_TYPE_FREE = 0x01;
    public static final int GAME_PAY_TYPE_10_COINS = 0x02;

    /**
     * Matches one exact flag value, so a combined mask, or a flag with no case here such as
     * GAME_CROSSWORDS, falls through to the empty string.
     */
    @NonNull
    public static String getPuzzleName(int game_type) {
        switch (game_type) {
            case GAME_SUDOKU_DIFF_1:
                return Game.r.getString(R.string.game_sudoku1);
            case GAME_SUDOKU_DIFF_3:
                return Game.r.getString(R.string.game_sudoku3);
            case GAME_SUDOKU_DIFF_5:
                return Game.r.getString(R.string.game_sudoku5);
            case GAME_KAKURO:
                return Game.r.getString(R.string.kakuro);
            case GAME_UNEQUAL:
                return Game.r.getString(R.string.unequal);
            case GAME_NOFOUR:
                return Game.r.getString(R.string.nofour);
            case GAME_BATTLESHIP:
                return Game.r.getString(R.string.battleships);
            case GAME_WORDSEARCH:
                return Game.r.getString(R.string.wordsearch);
            case GAME_BRIDGES:
                return Game.r.getString(R.string.bridges);
        }
        return "";
    }

    public static final int GAME_WORDSEARCH_EN = 0x080000;
    public static final int GAME_CROSSWORDS = 0x010000;
    public static final int GAME_SCANWORDS = 0x040000;
    public static final int GAME_SUDOKU_CHAIN = 0x08;
    public static final int GAME_SUDOKU_BIG = 0x10;
    public static final int GAME_UNEQUAL = 0x20;
    public static final int GAME_NOFOUR = 0x40;
    public static final int GAME_KAKURO = 0x0100;
    public static final int GAME_BRIDGES = 0x0200;
    public static final int GAME_FILLAPIX = 0x1000;
    public static final int GAME_LINKAPIX = 0x0800;
    public static final int GAME_WORDSEARCH = 0x2000;
    public static final int GAME_FILLWORDS = 0x4000;
    public static final int GAME_FITWORDS = 0x8000;

    /**
     * The challenge endpoint is the download URL with "puzzleshop" replaced by "pchallenge"; the
     * request goes out with a 5000 timeout value.
     */
    public static String requestUrl(String[] id_a, String[] value_a) {
        String url = DBUtil.getDownloadUrl(Game.Instance).replace("puzzleshop", "pchallenge");
        return DBUtil.httpServerRequest(id_a, value_a, url, 5000);
    }

    public static void taskDone(final Magazine magazine, final PageObject pageObject) {

        // Nothing is reported without a magazine and page object, a settings id to key the
        // session, and at least one registered duel session.
        if (magazine == null || pageObject == null)
            return;
        if (pageObject.Settings_2 == null ||
                pageObject.Settings_2.id == null ||
                Championship.mRankGameToScreenMap.size() == 0)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Retry budget: only the can't-connect branch decrements it, after a one-second
                // sleep, so at most ten unreachable replies are tried before the thread gives up;
                // every other reply ends the loop.
                int count = 10;
                while (count > 0) {
                    // The session is looked up again on each pass, so one removed from the map
                    // during a retry pause stops the report.
                    DuelSession currentSession = Championship.mRankGameToScreenMap.get(pageObject.Settings_2.id);
                    if (currentSession == null)
                        break;
                    String va = requestUrl(new String[]{"e", "d"},
                            new String[]{"endgame", DBUtil.encrypt(Game.getHash() + "," + magazine.id +
                                    "," + currentSession.getScore())});

                    // The tracking event is sent once per attempt, retries included.
                    Game.sendTrackEvent("challenge", pageObject.Settings_2.string_type, 1, "");
                    // "-2" stops silently, while "-1" shows the generic error toast before
                    // stopping.
                    if ("-2".equals(va))
                        break;
                    else if ("-1".equals(va)) {
                        Game.toastShort(Game.r.getString(R.string.error));
                        break;
                    } else if (va == null || va.length() <= 0 || va.contains("<")) //reconnect some time
                    {
                        Game.toastShortColor(Game.r.getString(R.string.cant_connect_retry), ElementColor.dark_red.getColor());
                        try {
                            Thread.sleep(1000);
                            --count;
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    } else {
                        // Any other reply is read as the duel id; a value above zero means the
                        // result was accepted.
                        long duel_id = Long.parseLong(va);
                        if (duel_id > 0) {
                            currentSession.startTimer(duel_id);
                            SharedPreferences.Editor ed = magazine.pref.edit();
                            // The keys are the settings id plus "_score" (set to 1) and "_sz_scr"
                            // (the session's time text); commit writes them before the reload
                            // below reads the preferences.
                            ed.putInt(pageObject.Settings_2.id + "_score", 1);
                            ed.putString(pageObject.Settings_2.id + "_sz_scr", currentSession.currentTimeText());
                            ed.commit();
                            Game.toastShortColor(Game.r.getString(R.string.champ_result_registered), ElementColor.dark_gray_green.getColor());
                            ChallengeGames.reloadGame();
                            Game.a.showAdSingleFull();
                            Game.a.delayFullscreen();
                        } else
                            Game.toastShort(Game.r.getString(R.string.cant_connect) + ", z: " + va);

                        break;
                    }
                }
            }
        }, "Challenge Task Done Thread").start();
    }
}
