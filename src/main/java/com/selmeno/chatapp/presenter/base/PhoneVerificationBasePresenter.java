/*
 * Base for PhoneVerificationPresenter, typing its view as PhoneVerificationView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.PhoneVerificationView;

public abstract class PhoneVerificationBasePresenter extends
        BasePresenter<PhoneVerificationView> {

}
