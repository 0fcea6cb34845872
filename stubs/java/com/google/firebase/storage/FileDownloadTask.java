// Stand-in for Cloud Storage for Firebase's FileDownloadTask: here only the holder of its TaskSnapshot type (StorageReference.getFile answers a Task of it).
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    /** The state of a finished download: how many bytes were written. */
    public static class TaskSnapshot {
        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
