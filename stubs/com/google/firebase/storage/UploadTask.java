// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage): on the main thread, after the
// caller has added its listeners, it stores the bytes with LocalServer in a few parts, reporting the
// progress after each, and completes with the file's http download URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.local.LocalServer;

import java.util.Arrays;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int PARTS = 4;

    UploadTask(String path, byte[] bytes) {
        send(path, bytes, 0);
    }

    /** Stores the next part, a PARTS-th of the upload, as a main-thread task of its own. */
    private void send(String path, byte[] bytes, int sent) {
        TaskExecutors.MAIN_THREAD.execute(() -> {
            int total = bytes.length;
            int now = Math.min(total, sent + Math.max(1, (total + PARTS - 1) / PARTS));
            Uri url = Uri.parse(LocalServer.putFile(path, Arrays.copyOf(bytes, now)));
            progress(new TaskSnapshot(now, total, null));
            if (now < total) {
                send(path, bytes, now);
            } else {
                complete(new TaskSnapshot(total, total, url));
            }
        });
    }

    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
