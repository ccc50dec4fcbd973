package com.selmeno.chatapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.a.a.a.c;
import com.a.a.a.e;
import com.google.gson.Gson;
import com.selmeno.chatapp.model.beans.Profile;

/**
 * Lazily creates one shared preferences wrapper and Gson, both keyed on the first context passed.
 */
public class AppPreferences {

    private static e rxPreferences;
    private static Gson gson;

    private static void ensurePreferences(Context context) {
        // Not synchronized; two threads on first call may each create a wrapper.
        if (rxPreferences == null) {
            rxPreferences = e.a(PreferenceManager.getDefaultSharedPreferences(context));
        }

        if (gson == null) {
            gson = new Gson();
        }
    }


    public static c<Profile> getProfilePreference(Context context) {
        ensurePreferences(context);

        // Profile is stored as a JSON string; a missing key yields null from Gson.
        return rxPreferences.a("profile",
                new c.a_2<Profile>() {
                    @Override
                    public void a(String key, Profile defaultValue, SharedPreferences.Editor editor) {
                        writeProfile(key, defaultValue, editor);
                    }

                    @Override
                    public Profile b(String key, SharedPreferences preferences) {
                        return readProfile(key, preferences);
                    }

                    public Profile readProfile(String key, SharedPreferences preferences) {
                        return gson.fromJson(
                                preferences.getString(key,
                                        null),
                                Profile.class);
                    }

                    public void writeProfile(String key, Profile value, SharedPreferences.Editor editor) {


                        editor.putString(key, gson.toJson(value));
                        // apply writes asynchronously, so a read straight after may come from
                        // memory rather than disk.
                        editor.apply();
                    }
                });
    }

    public static c<String> getNumberPreference(Context context) {
        ensurePreferences(context);

        return rxPreferences.a("number","");
    }

    public static c<String> getCountryCodePreference(Context content) {
        ensurePreferences(content);

        // The default is computed on every call, reading the SIM region and falling back to "US",
        // for example "+1".
        return rxPreferences.a("countryCode", PhoneUtils.getDialingCode(PhoneUtils.detectRegion(content, "US")));
    }

    public static c<String> getNotificationTokenPreference(Context content) {
        ensurePreferences(content);

        return rxPreferences.a("notificationToken", "");
    }

    public static c<Boolean> getIntroShownPreference(Context content) {
        ensurePreferences(content);

        return rxPreferences.a("introShown", Boolean.valueOf(false));
    }
}
