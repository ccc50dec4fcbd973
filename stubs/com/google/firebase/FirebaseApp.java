// Stand-in for com.google.firebase.FirebaseApp: keeps the application context the other Firebase
// stand-ins use. Without an explicit initializeApp it takes the process's Application.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        // Instance ID starts with the app, as the SDK's auto-init does: a first token is announced.
        FirebaseInstanceId.getInstance().getToken();
        return instance;
    }

    /**
     * The process's Application is looked up before taking this class's lock: a thread of the app
     * may ask while the host holds its own lock to create the Application.
     */
    public static FirebaseApp getInstance() {
        Application current = ActivityThread.currentApplication();
        synchronized (FirebaseApp.class) {
            if (current != null && (instance == null || instance.context != current.getApplicationContext())) {
                initializeApp(current);
            }
            if (instance == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                        + " Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return instance;
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
