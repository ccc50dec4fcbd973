/*
 * The three routes ProfileGatePresenter can send the user: setup, home, error.
 */
package com.selmeno.chatapp.view;

public interface ProfileGateView {
    void showProfileSetup();

    void showHome();

    void showError();
}
