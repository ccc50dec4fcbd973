/*
 * Base for ProfileGatePresenter, typing its view as ProfileGateView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ProfileGateView;

public abstract class ProfileGateBasePresenter extends
        BasePresenter<ProfileGateView> {

}
