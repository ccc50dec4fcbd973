/*
 * Drives phone number verification. setView shows the stored number and registers for incoming SMS
 * codes, sendCodeTo or resendCode request a code, and verifyCode signs in with the stored
 * verification id and the typed code. The verification id from a sent code is kept in a field, so
 * verifyCode and showCodeEntryIfSent depend on a code having been sent first. On sign-in, or when
 * the request stream completes, the notification token is registered and the view shows success.
 * clearView unhooks the SMS listener and disposes any pending request.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.model.beans.PhoneNumber;
import com.selmeno.chatapp.model.beans.SMSResponse;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.base.PhoneVerificationBasePresenter;
import com.selmeno.chatapp.receivers.SmsReceiver;
import com.selmeno.chatapp.view.PhoneVerificationView;

public class PhoneVerificationPresenter extends PhoneVerificationBasePresenter implements SmsReceiver.SmsCodeListener {

    private final ProfileStore interactor;
    private final ChatAppApi api;
    private String verificationId;
    /**
     * Holds only the latest code request; a new request or clearView disposes it.
     */
    private io.reactivex.disposables.Disposable disposable;

    public PhoneVerificationPresenter(ProfileStore profileStore, ChatAppApi chatAppApi) {
        this.interactor = profileStore;
        this.api = chatAppApi;
    }

    @Override
    public void setView(final PhoneVerificationView view) {
        super.setView(view);
        view.showPhoneNumber(interactor.getCountryCode(), interactor.getPhoneNumber());
        SmsReceiver.setListener(this);
    }

    @Override
    public void clearView() {
        super.clearView();
        SmsReceiver.clearListener();
        if (disposable != null) disposable.dispose();
    }


    public void sendCodeTo(String countyCode, String cellPhone) {
        sendVerificationCode(new PhoneNumber(countyCode, cellPhone));
    }

    public void resendCode() {
        sendVerificationCode(new PhoneNumber(interactor.getCountryCode(), interactor.getPhoneNumber()));
    }

    private void sendVerificationCode(PhoneNumber phoneNumber) {
        // Disposing first keeps an earlier, slower request from delivering its response after a
        // newer one.
        if (disposable != null) disposable.dispose();
        view.showProgress();
        // The request stream can emit a response, fail, or complete, and completion alone is
        // treated as verified without a typed code.
        disposable = api.requestVerification(phoneNumber.country_code, phoneNumber.cellphone)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(response -> onCodeSent(phoneNumber, response),
                           throwable -> onSendCodeFailed(throwable),
                           () -> onVerificationComplete());
    }

    private void onCodeSent(final PhoneNumber phoneNumber, final SMSResponse response) throws Exception {
        verificationId = response.getVerificationId();
        // resendCode and setView read the stored country code and cellphone back.
        interactor.setCountryCode(phoneNumber.country_code);
        interactor.setPhoneNumber(phoneNumber.cellphone);
        if (view != null) view.showCodeEntry();
    }

    private void onSendCodeFailed(Throwable throwable) throws Exception {
        if (view != null) {
            view.showError(throwable.getMessage());
            view.showVerificationFailed();
        }
    }

    private void onVerificationComplete() throws Exception {
        api.registerUser(interactor.getNotificationToken());
        if (view != null) view.showVerified();
    }

    public void verifyCode(String code) {
        submitVerification(verificationId, code);
    }

    /**
     * Needs an attached view, since showProgress is called without a null check.
     */
    private void submitVerification(String id, String code) {
        view.showProgress();
        api.signIn(id, code)
           .subscribe(this::onVerified, this::onVerifyFailed);

    }

    private void onVerified(Object o) throws Exception {
        api.registerUser(interactor.getNotificationToken());
        if (view != null) view.showVerified();
    }

    private void onVerifyFailed(Throwable throwable) throws Exception {
        if (view != null) {
            view.showError(throwable.getMessage());
            view.showCodeEntry();
        }
    }

    /**
     * Shows code entry only once this presenter holds a non-empty verification id from a sent
     * code.
     */
    public void showCodeEntryIfSent() {
        if (verificationId == null || verificationId.isEmpty()) {
            return;
        }
        view.showCodeEntry();
    }

    @Override
    public void onCodeReceived(String code) {
        // Fills the code taken from an SMS; ignored when no view is attached.
        if (view != null) view.fillCode(code);
    }
}
