/*
 * Base for ProfileEditPresenter, typing its view as ProfileView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ProfileView;

public abstract class ProfileBasePresenter extends
        BasePresenter<ProfileView> {
}
