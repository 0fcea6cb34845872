// Stand-in for Google Play Games Services' Snapshot: an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String accountKey;
    private final String name;
    private final SnapshotContents contents;

    public Snapshot(String accountKey, String name, byte[] data) {
        this.accountKey = accountKey;
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /**
     * The real Snapshot has no such method; SnapshotsClient here relies on it.
     */
    public String getAccountKey() {
        return accountKey;
    }

    public String getName() {
        return name;
    }
}
