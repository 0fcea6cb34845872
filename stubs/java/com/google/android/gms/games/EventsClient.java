// Stand-in for Google Play Games Services' EventsClient: counts each account's events in memory.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventsClient {
    private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    EventsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void increment(String eventId, int incrementAmount) {
        String key = Games.accountKey(account);
        // Counts are kept only in this process's memory; the real client sends increments to Play
        // Games.
        if (key != null) COUNTS.merge(key + "/" + eventId, (long) incrementAmount, Long::sum);
    }
}
