// Stand-in for Google Play Games Services' LeaderboardsClient: keeps each account's best score per leaderboard in memory; the leaderboard screen belongs to the Play Games app, which is not here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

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

    /** The account's best score and its rank among every account's best (kept for the whole time span, one public collection); no data before a first score. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        String key = Games.accountKey(account);
        if (key == null) return Tasks.forException(Games.notSignedIn());
        Long mine = BEST.get(key + "/" + leaderboardId);
        if (mine == null) return Tasks.forResult(new AnnotatedData<>(null));
        long rank = 1;
        for (Map.Entry<String, Long> e : BEST.entrySet()) {
            if (e.getKey().endsWith("/" + leaderboardId) && e.getValue() > mine) rank++;
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(rank, mine)));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) return Tasks.forException(Games.notSignedIn());
        return Tasks.forException(Games.noPlayGamesApp());
    }
}
