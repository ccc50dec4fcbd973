// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage): on the main thread, after the
// caller has added its listeners, it reports progress, stores the bytes with LocalServer and completes
// with the file's http download URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.local.LocalServer;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(String path, byte[] bytes) {
        TaskExecutors.MAIN_THREAD.execute(() -> {
            progress(new TaskSnapshot(bytes.length, bytes.length, null));
            complete(new TaskSnapshot(bytes.length, bytes.length, Uri.parse(LocalServer.putFile(path, bytes))));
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
