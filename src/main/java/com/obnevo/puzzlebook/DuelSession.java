/*
 * Holds the state of one duel match between the player and an opponent. The constructor starts a
 * local play timer and, on a background thread, asks the Google Play Games players client for the
 * opponent's profile. Success stores the display name and fetches the icon if it is not cached;
 * failure sets the name to "unknown". Both outcomes reload the current page texture. The time text
 * methods turn second counts into h:mm:ss strings.
 */
package com.obnevo.puzzlebook;

import android.os.SystemClock;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

class DuelSession {
    int matchId;
    String enemyId ="";
    String enemyName ="";
    int level;
    int enemyRating;
    Date createdAt;
    int myState;
    int enemyState;
    int timeLimit;
    private int myTotalTime;
    private int enemyTotalTime;
    private int myTurnFlag;
    private int finishedFlag;
    private int score;
    int matchType;
    int bet;

    public int getScore() {
        return score;
    }

    /**
     * elapsedBase is in seconds; startTime comes from elapsedRealtime in milliseconds.
     */
    private long startTime, elapsedBase;

    boolean isMyTurn(){return myTurnFlag == 1;}

    DuelSession(int matchId1, int level1, String enemyId1, String enemyName1, int timeLimit1, int enemyRating1, Date createdAt1,
                int myState1, int enemyState1, int myTotalTime1, int enemyTotalTime1,
                int myTurnFlag1, int finishedFlag1, int score1, int elapsedBase1, int matchType1, int bet1){

        matchId = matchId1;
        level = level1;
        enemyId = enemyId1;
        enemyName = enemyName1;
        enemyRating = enemyRating1;
        createdAt = createdAt1;
        myState = myState1;
        enemyState = enemyState1;
        timeLimit = timeLimit1;
        myTotalTime = myTotalTime1;
        enemyTotalTime = enemyTotalTime1;
        finishedFlag = finishedFlag1;
        myTurnFlag = myTurnFlag1;
        score = score1;
        matchType = matchType1;
        bet = bet1;
        startTimer(elapsedBase1);
        startPlayerLoad();
    }

    public boolean isFinished()
    {
        return finishedFlag == 1;
    }

    String enemyTimeText(){
        return formatSeconds(enemyTotalTime);
    }

    String myTimeText(){
        return formatSeconds(myTotalTime);
    }

    private static final NumberFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * For example, 3725 seconds gives hour 1, minute 2, second 5, shown as "1:02:05".
     */
    private String formatSeconds(int secondsIn){
        int hour = secondsIn / 3600;
        int minute = (secondsIn-(hour*3600))/60;
        int second = (secondsIn-(hour*3600)-minute*60);
        return hour+":"+twoDigitFormat.format(minute) +":"+twoDigitFormat.format(second);
    }

    /**
     * State 1 shows a running clock of base plus elapsed time, state 2 shows the frozen base, and
     * any other state shows an empty string.
     */
    public String currentTimeText() {
        if(myState ==1)
            return formatSeconds((int)(elapsedBase + (android.os.SystemClock.elapsedRealtime() - startTime)/1000) );
        else if(myState ==2)
            return formatSeconds((int)elapsedBase);
        return "";
    }

    void startTimer(long elapsedBase1)
    {
        this.elapsedBase=elapsedBase1;
        this.startTime= android.os.SystemClock.elapsedRealtime();
    }

    private void onPlayerLoadFailed(Exception e) {
        Log.e(Game.TAG, "Can`t read player " + enemyId, e );
        enemyName = "unknown";
        if(Game.mMagazineUI!=null &&Game.mMagazineUI.mPageView!=null){
            Game.mMagazineUI.mPageView.reloadTexture();
        }
    }

    private void onPlayerLoaded(AnnotatedData<Player> playerAnnotatedData) {
        if(playerAnnotatedData == null || playerAnnotatedData.get() == null) {
            Log.e(Game.TAG, "Read player error" + enemyId + ", " + Game.Instance.googleAccount);
            return;
        }
        Player player = playerAnnotatedData.get();
        String path = "user/"+enemyId+".jpg";

        File file = new File(DBUtil.getAppPath(path));

        // The opponent's icon is downloaded only when user/<enemyId>.jpg does not exist yet.
        if(player!=null && !file.exists()){
            DBUtil.downloadPlayerIcon(player.getIconImageUri(),Game.Instance,enemyId);
        }
        enemyName = (player!=null?player.getDisplayName():"error");
        if(Game.mMagazineUI!=null &&Game.mMagazineUI.mPageView!=null){
            Game.mMagazineUI.mPageView.reloadTexture();
        }
    }

    private void requestPlayer(){
        Games.getPlayersClient(Game.Instance, Game.Instance.googleAccount).loadPlayer(enemyId)
                .addOnSuccessListener(this::onPlayerLoaded)
                .addOnFailureListener(this::onPlayerLoadFailed);
    }

    private void startPlayerLoad() {
        // A null or empty enemyId skips the lookup, so enemyName keeps the constructor's value.
        if(enemyId !=null && enemyId.length()>0){
            new Thread(this::requestPlayer).start();
        }
    }

    @Override
    public String toString() {
        return score + ", type=" + matchType + ", bet=" + bet + ", mystate" + myState + ", enemystate=" + enemyState + ", enemyId=" + enemyId;
    }
}
