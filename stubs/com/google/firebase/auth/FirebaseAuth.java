// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, phone sign-in only). The signed-in
// user is kept in the app's preferences, as the SDK keeps it on the device; listeners are called on the
// main thread.
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** The app is found before taking this class's lock, as FirebaseApp.getInstance says why. */
    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (FirebaseAuth.class) {
            if (instance == null || instance.app != app) {
                instance = new FirebaseAuth(app);
            }
            return instance;
        }
    }

    private SharedPreferences store() {
        return app.getApplicationContext().getSharedPreferences("com.google.firebase.auth", 0);
    }

    public FirebaseUser getCurrentUser() {
        String phone = store().getString("phoneNumber", null);
        return phone == null ? null : new FirebaseUser(phone, store().getString("uid", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.verify((PhoneAuthCredential) credential);
        if (phone == null) {
            source.setException(new FirebaseException("The sms verification code used to create the"
                    + " phone auth credential is invalid."));
            return source.getTask();
        }
        // One uid per phone number, as the auth service keeps one account per number.
        String uid = UUID.nameUUIDFromBytes(phone.getBytes()).toString().replace("-", "");
        store().edit().putString("phoneNumber", phone).putString("uid", uid).apply();
        FirebaseUser user = getCurrentUser();
        source.setResult(() -> user);
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            TaskExecutors.MAIN_THREAD.execute(() -> listener.onAuthStateChanged(this));
        }
        return source.getTask();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public interface AuthStateListener {

        void onAuthStateChanged(FirebaseAuth auth);
    }
}
