/*
 * Fills SignUpActivity's presenter field from a PhoneVerificationPresenter provider.
 * SignUpActivity reads that field in onCreate right after its component inject call.
 */
package com.selmeno.chatapp.view.activities;

import com.selmeno.chatapp.presenter.PhoneVerificationPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignUpActivityInjector
    implements MembersInjector<SignUpActivity> {
  private final Provider<PhoneVerificationPresenter>
      signUpPresenterProvider;

  public SignUpActivityInjector(
      Provider<
              PhoneVerificationPresenter>
          signUpPresenterProvider) {
    // The assert is active only when assertions are enabled. Otherwise a null provider is kept
    // until get() fails.
    assert signUpPresenterProvider != null;
    this.signUpPresenterProvider = signUpPresenterProvider;
  }

  public static MembersInjector<SignUpActivity>
  create(
      Provider<
              PhoneVerificationPresenter>
          signUpPresenterProvider) {
    return new SignUpActivityInjector(signUpPresenterProvider);
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    // The null check happens before the provider is called, so a failed injection never fetches a
    // presenter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = signUpPresenterProvider.get();
  }
}
