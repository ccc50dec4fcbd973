/*
 * Stores the profile and its related settings through AppPreferences, fetching the matching
 * Preference anew on every call and keeping no state beyond the context.
 */
package com.selmeno.chatapp.data;

import android.content.Context;

import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ProfileStore;

/**
 * Maps each profile field onto a preference key.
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
        // The whole profile is written as one JSON string, so setting it replaces every field at
        // once.
        AppPreferences.getProfilePreference(context)
                .set(profile);
    }

    @Override
    public void setCountryCode(String countryCode) {
        AppPreferences.getCountryCodePreference(context)
                .set(countryCode);
    }

    @Override
    public String getCountryCode() {
        // With no stored value this returns the SIM-derived dialling code rather than null.
        return AppPreferences.getCountryCodePreference(context)
                .get();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        AppPreferences.getNumberPreference(context)
                .set(phoneNumber);
    }


    @Override
    public String getPhoneNumber() {
        return AppPreferences.getNumberPreference(context)
                .get();
    }

    @Override
    public String getNotificationToken() {
        return AppPreferences.getNotificationTokenPreference(context)
                .get();
    }

    @Override
    public boolean isLoggedIn() {
        // Login state comes from the intro-shown flag; only a stored true counts as logged in, and
        // the null check turns a null result into false.
        Boolean hasDoneIntro = AppPreferences.getIntroShownPreference(context)
                .get();

        return hasDoneIntro != null && hasDoneIntro;
    }
}
