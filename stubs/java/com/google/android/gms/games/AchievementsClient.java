// Stand-in for Google Play Games Services' AchievementsClient: keeps each account's unlocked achievements in memory; the achievements screen belongs to the Play Games app, which is not here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    private static final Set<String> UNLOCKED = ConcurrentHashMap.newKeySet();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String id) {
        String key = Games.accountKey(account);
        if (key != null) UNLOCKED.add(key + "/" + id);
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null) return Tasks.forException(Games.notSignedIn());
        return Tasks.forException(Games.noPlayGamesApp());
    }
}
