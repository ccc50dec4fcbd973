/*
 * Decides where the app goes after sign-in. checkProfile fetches the profile for the signed-in
 * number and sends the view to profile setup or home, while isProfileMissing only checks the
 * stored login flag.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.base.ProfileGateBasePresenter;

public class ProfileGatePresenter extends ProfileGateBasePresenter {

    private final ProfileStore interactor;
    private final ChatAppApi api;

    public ProfileGatePresenter(ProfileStore profileStore, ChatAppApi api) {
        interactor = profileStore;
        this.api = api;
    }

    public boolean isProfileMissing() {
        return !interactor.isLoggedIn();
    }

    public void checkProfile() {
        api.getSignedInNumber()
           .flatMap(api::getProfile)
           .subscribe(this::onProfileChecked);
    }

    /**
     * A profile without a name, or a ProfileNullException, leads to setup; a named profile is
     * stored and leads home, and any other error shows a generic error.
     */
    private void onProfileChecked(Profile profile, Throwable throwable) throws Exception {
        if (throwable == null) {
            if (profile.getName() == null) {
                if (view != null) view.showProfileSetup();
            } else {
                interactor.setProfile(profile);
                if (view != null) view.showHome();
            }
        } else {
            if (view == null) return;
            if (throwable instanceof ChatAppApi.ProfileNullException) {
                view.showProfileSetup();
            } else {
                view.showError();
            }
        }
    }
}
