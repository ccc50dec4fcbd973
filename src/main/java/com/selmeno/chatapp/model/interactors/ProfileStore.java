/*
 * Declares storage for the current user's profile, country code, phone number and notification
 * token, plus a logged-in check.
 */
package com.selmeno.chatapp.model.interactors;

import com.selmeno.chatapp.model.beans.Profile;

public interface ProfileStore {
    Profile getProfile();

    void setProfile(Profile profile);

    void setCountryCode(String countryCode);

    String getCountryCode();

    void setPhoneNumber(String phoneNumber);

    String getPhoneNumber();

    String getNotificationToken();

    boolean isLoggedIn();
}
