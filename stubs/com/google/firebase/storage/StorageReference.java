// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): a file's path.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Slashes are kept as given; the SDK normalizes them.
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(path, bytes);
    }
}
