// Stand-in for Google Play Games Services' LeaderboardsClient: keeps each account's best score per leaderboard in memory; the leaderboard screen belongs to the Play Games app, which is not here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    private static final Map<String, Long> BEST = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        String key = Games.accountKey(account);
        if (key == null) return;
        BEST.merge(key + "/" + leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) return Tasks.forException(Games.notSignedIn());
        return Tasks.forException(Games.noPlayGamesApp());
    }
}
