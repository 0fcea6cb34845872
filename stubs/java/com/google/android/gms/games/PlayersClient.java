// Stand-in for Google Play Games Services' PlayersClient: the signed-in account's own player (id, name and photo taken from the account); the players known in this process are the accounts that signed in.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayersClient {
    private static final Map<String, Player> KNOWN = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        String key = Games.accountKey(account);
        if (key == null) return Tasks.forException(Games.notSignedIn());
        // The player id here is the account key, not a Play Games player id as the real client
        // gives.
        Player p = new AccountPlayer(key, account.getDisplayName() != null ? account.getDisplayName() : account.getEmail(),
                account.getPhotoUrl());
        KNOWN.put(key, p);
        return Tasks.forResult(p);
    }

    public Task<AnnotatedData<Player>> loadPlayer(String playerId) {
        if (account == null) return Tasks.forException(Games.notSignedIn());
        // Only players already returned by getCurrentPlayer in this process are found; the real
        // client loads any player id from Play Games.
        Player p = playerId != null ? KNOWN.get(playerId) : null;
        if (p == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Unknown player " + playerId)));
        }
        return Tasks.forResult(new AnnotatedData<>(p));
    }

    private static final class AccountPlayer implements Player {
        private final String id;
        private final String name;
        private final Uri icon;

        AccountPlayer(String id, String name, Uri icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public Uri getIconImageUri() {
            return icon;
        }
    }
}
