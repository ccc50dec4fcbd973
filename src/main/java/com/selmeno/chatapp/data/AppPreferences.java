/*
 * Builds typed reactive preferences over the default SharedPreferences, one fixed key per setting.
 * A shared RxSharedPreferences and Gson are created on the first call to any getter and reused;
 * each getter then returns a Preference with its key and default, and the profile is stored as a
 * JSON string.
 */
package com.selmeno.chatapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.Gson;
import com.selmeno.chatapp.model.beans.Profile;

public class AppPreferences {

    /**
     * Bound to the default preferences of whichever context came first; later contexts do not
     * change it.
     */
    private static RxSharedPreferences rxPreferences;
    private static Gson gson;

    private static void ensurePreferences(Context context) {
        if (rxPreferences == null) {
            rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
        }

        if (gson == null) {
            gson = new Gson();
        }
    }


    public static Preference<Profile> getProfilePreference(Context context) {
        ensurePreferences(context);

        return rxPreferences.getObject("profile",
                new Preference.Adapter<Profile>() {
                    @Override
                    public void set(String key, Profile defaultValue, SharedPreferences.Editor editor) {
                        writeProfile(key, defaultValue, editor);
                    }

                    @Override
                    public Profile get(String key, SharedPreferences preferences) {
                        return readProfile(key, preferences);
                    }

                    // A missing key yields a null string, which Gson turns into a null profile.
                    public Profile readProfile(String key, SharedPreferences preferences) {
                        return gson.fromJson(
                                preferences.getString(key,
                                        null),
                                Profile.class);
                    }

                    // apply writes asynchronously, so an immediate read sees the edit in memory
                    // while the disk write may still be pending.
                    public void writeProfile(String key, Profile value, SharedPreferences.Editor editor) {


                        editor.putString(key, gson.toJson(value));
                        editor.apply();
                    }
                });
    }

    public static Preference<String> getNumberPreference(Context context) {
        ensurePreferences(context);

        return rxPreferences.getString("number","");
    }

    public static Preference<String> getCountryCodePreference(Context content) {
        ensurePreferences(content);

        // The default is computed on each call: the SIM country, else US, turned into a dialling
        // code such as +1.
        return rxPreferences.getString("countryCode", PhoneUtils.getDialingCode(PhoneUtils.detectRegion(content, "US")));
    }

    public static Preference<String> getNotificationTokenPreference(Context content) {
        ensurePreferences(content);

        return rxPreferences.getString("notificationToken", "");
    }

    public static Preference<Boolean> getIntroShownPreference(Context content) {
        ensurePreferences(content);

        // Defaults to false, so a missing key reads as not shown.
        return rxPreferences.getBoolean("introShown", false);
    }
}
