package com.selmeno.chatapp.data;

import android.content.Context;

import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ProfileStore;

/**
 * Maps each profile field onto a preference key; the method name and the key it touches do not
 * always match, so check both.
 */
public class PreferencesProfileStore implements ProfileStore {

    private final Context context;

    public PreferencesProfileStore(Context context) {

        this.context = context;
    }

    @Override
    public Profile getProfile() {
        return AppPreferences.getProfilePreference(context)
                .get();
    }

    @Override
    public void setProfile(Profile profile) {
        AppPreferences.getProfilePreference(context)
                .set(profile);
    }

    @Override
    public void setUserId(String uid) {
        // The user id is written into the countryCode key, which getAuthToken then reads.
        AppPreferences.getCountryCodePreference(context)
                .set(uid);
    }

    @Override
    public String getAuthToken() {
        return AppPreferences.getCountryCodePreference(context)
                .get();
    }

    @Override
    public void setAuthToken(String authToken) {
        AppPreferences.getNumberPreference(context)
                .set(authToken);
    }


    @Override
    public String getPhoneNumber() {
        return AppPreferences.getNumberPreference(context)
                .get();
    }

    @Override
    public String getCountryCode() {
        // Reads the notificationToken key, which the token refresh service writes.
        return AppPreferences.getNotificationTokenPreference(context)
                .get();
    }

    @Override
    public boolean isLoggedIn() {
        // A stored null is treated as false.
        Boolean hasDoneIntro = AppPreferences.getIntroShownPreference(context)
                .get();

        return hasDoneIntro != null && hasDoneIntro;
    }
}
