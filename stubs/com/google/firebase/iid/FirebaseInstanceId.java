// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): this install's token,
// kept in the app's preferences. A new token is announced to the app's FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getToken() {
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.appid", 0);
        String token = store.getString("token", null);
        // A token is made at once here, where the SDK's getToken can return null while it fetches
        // one in the background.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
            TaskExecutors.MAIN_THREAD.execute(() -> context.startService(
                    new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName())));
        }
        return token;
    }
}
