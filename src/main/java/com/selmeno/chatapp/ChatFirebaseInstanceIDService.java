/*
 * Stores each refreshed messaging token in the notificationToken preference, where
 * PreferencesProfileStore.getNotificationToken reads it and App passes it to registerUser on its
 * next start.
 */
package com.selmeno.chatapp;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selmeno.chatapp.data.AppPreferences;

public class ChatFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("InstanceIdService", "Refreshed token: " + refreshedToken);

        AppPreferences.getNotificationTokenPreference(getApplicationContext())
                .set(refreshedToken);
    }
}
