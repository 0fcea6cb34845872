// Stand-in for Google Play Games Services' SnapshotContents: the bytes of an opened saved game, readable and writable until it is committed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public synchronized byte[] readFully() throws IOException {
        if (closed) throw new IOException("Snapshot contents have been closed");
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        if (closed) return false;
        data = content.clone();
        return true;
    }

    /** Closes the contents and gives their final bytes (SnapshotsClient.commitAndClose). */
    public synchronized byte[] close() {
        if (closed) throw new IllegalStateException("Snapshot contents have already been closed");
        closed = true;
        return data.clone();
    }
}
