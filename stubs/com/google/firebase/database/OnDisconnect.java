// Stand-in for com.google.firebase.database.OnDisconnect (Firebase Realtime Database): the action is
// recorded and carried out when the client's connection ends (FirebaseDatabase.goOffline).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class OnDisconnect {

    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public Task<Void> removeValue() {
        FirebaseDatabase.onDisconnectRemovals.add(path);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
