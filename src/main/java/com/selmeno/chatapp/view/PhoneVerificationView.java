/*
 * Screen driven by PhoneVerificationPresenter: number display, SMS code autofill, progress, code
 * entry, failure and success.
 */
package com.selmeno.chatapp.view;

public interface PhoneVerificationView {
    void showError(String message);

    void showPhoneNumber(String country, String national);

    void fillCode(String code);

    void showProgress();

    void showCodeEntry();

    void showVerificationFailed();

    void showVerified();
}
