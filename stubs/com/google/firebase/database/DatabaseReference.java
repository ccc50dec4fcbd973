// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a place in
// the in-process tree, with its writes. References are equal when their places are.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    public DatabaseReference push() {
        return new DatabaseReference(FirebaseDatabase.join(path, FirebaseDatabase.pushKey()));
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * The returned task is already complete, unlike the SDK's, whose task completes only once the
     * server has confirmed the write.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.write(path, update);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        FirebaseDatabase.write(path, update);
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onComplete(null, this));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
