// Stand-in for Google Play Games Services' Games (v1 client API): the clients of a signed-in account, kept in memory for the process. Without an account every task fails with SIGN_IN_REQUIRED.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Games {
    private Games() {
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient(account);
    }

    /** The key under which an account's games data is kept: its id, else its e-mail; null without an account. */
    static String accountKey(GoogleSignInAccount account) {
        if (account == null) return null;
        if (account.getId() != null) return account.getId();
        return account.getEmail() != null ? account.getEmail() : "";
    }

    static ApiException notSignedIn() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in to Play Games"));
    }

    /** The Play Games screens (leaderboards, achievements) belong to the Play Games app, which is not on this device. */
    static ApiException noPlayGamesApp() {
        return new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "The Play Games app is not installed"));
    }
}
