/*
 * Edits the signed-in user's profile through one Profile object kept across calls. setView seeds
 * its number from the stored phone number, loadProfile shows the server copy and copies its URL
 * and number into that object, and saveProfile sets the typed name, uploads the photo, saves the
 * profile and then stores the result locally. The view must be attached before loadProfile or
 * saveProfile is called.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.data.PhoneUtils;
import com.selmeno.chatapp.model.beans.PhoneNumber;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.base.ProfileBasePresenter;
import com.selmeno.chatapp.view.ProfileView;

import java.io.File;

public class ProfileEditPresenter extends ProfileBasePresenter {

    private final ProfileStore interactor;
    private final ChatAppApi api;
    private Profile profile;

    public ProfileEditPresenter(ProfileStore profileStore, ChatAppApi api) {
        this.interactor = profileStore;
        this.api = api;
        this.profile = new Profile(null, null);
    }

    @Override
    public void setView(ProfileView view) {
        super.setView(view);
        // The number is kept in E.164 form.
        String countryCode = interactor.getCountryCode();
        String cellPhone = interactor.getPhoneNumber();
        PhoneNumber number = new PhoneNumber(countryCode, cellPhone);
        profile.setNumber(PhoneUtils.toE164(number));
    }

    /**
     * Fetches the signed-in number, then the profile for it; progress is hidden on both success
     * and failure.
     */
    public void loadProfile() {
        view.showProgress();
        api.getSignedInNumber()
           .flatMap(api::getProfile)
           .subscribe(this::onProfileLoaded, this::onProfileLoadFailed);
    }

    private void onProfileLoaded(Profile profile) throws Exception {
        if (view == null) return;
        // A null profile still hides progress but leaves the local fields unchanged.
        if (profile != null) {
            view.showProfile(profile);
            view.hideProgress();
            // Only URL and number are copied; the name comes from the text passed to saveProfile.
            this.profile.setUrl(profile.getUrl());
            this.profile.setNumber(profile.getNumber());
        } else {
            view.hideProgress();
        }
    }

    /**
     * The error is not shown here; only the progress indicator is hidden.
     */
    private void onProfileLoadFailed(Throwable throwable) throws Exception {
        if (view != null) view.hideProgress();
    }

    public void saveProfile(String name, File file) {
        view.showProgress();
        profile.setName(name);
        // The profile returned by the upload is the one saveProfile sends, and onProfileSaved
        // writes the saved result to the store.
        api.uploadProfilePhoto(profile, file)
           .flatMap(api::saveProfile)
           .subscribe(this::onProfileSaved, this::onProfileSaveFailed);

    }

    private void onProfileSaved(Profile profile) throws Exception {
        interactor.setProfile(profile);
        if (view != null) view.showSaved();
    }

    private void onProfileSaveFailed(Throwable throwable) throws Exception {
        if (view != null) {
            view.showError(throwable.getMessage());
            view.hideProgress();
        }
    }
}
