/*
 * Declares storage for the current user's profile, user id, auth token and phone details, plus a
 * logged-in check.
 */
package com.selmeno.chatapp.model.interactors;

import com.selmeno.chatapp.model.beans.Profile;

public interface ProfileStore {
    Profile getProfile();

    void setProfile(Profile profile);

    void setUserId(String userHash);

    String getAuthToken();

    void setAuthToken(String token);

    String getPhoneNumber();

    String getCountryCode();

    boolean isLoggedIn();
}
