// Stand-in for Google Play Games Services' SnapshotsClient (saved games): each account's snapshots are kept in memory for the process; one device writes them, so there is never a conflict.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {
    /** account key + "/" + snapshot name → saved bytes */
    private static final Map<String, byte[]> SAVED = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * conflictPolicy is ignored and the result never holds a conflict; snapshots live only in this
     * process, while the real client keeps them on Play Games servers.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        String key = Games.accountKey(account);
        if (key == null) return Tasks.forException(Games.notSignedIn());
        byte[] saved = SAVED.get(key + "/" + fileName);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Snapshot not found: " + fileName)));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(key, fileName, saved != null ? saved : new byte[0]), null));
    }

    /** Saves the snapshot's contents under its name and closes it. */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        if (Games.accountKey(account) == null) return Tasks.forException(Games.notSignedIn());
        // The metadata change is ignored here; the real client saves its description with the
        // game.
        SAVED.put(snapshot.getAccountKey() + "/" + snapshot.getName(), snapshot.getSnapshotContents().close());
        return Tasks.forResult(null);
    }

    /** Closes the snapshot without saving its contents. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
