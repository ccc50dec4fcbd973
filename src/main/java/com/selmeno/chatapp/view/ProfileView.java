/*
 * Profile editing screen: progress, loaded profile, save confirmation and error text.
 */
package com.selmeno.chatapp.view;

import com.selmeno.chatapp.model.beans.Profile;

public interface ProfileView {
    void showProgress();

    void showProfile(Profile profile);

    void showError(String inputText);

    void hideProgress();

    void showSaved();
}
