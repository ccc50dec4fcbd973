/*
 * Fills SplashActivity's presenter field from a ProfileGatePresenter provider. SplashActivity
 * calls setView on that field in onCreate after its inject call.
 */
package com.selmeno.chatapp.view.activities;

import com.selmeno.chatapp.presenter.ProfileGatePresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SplashActivityInjector implements MembersInjector<SplashActivity> {
  private final Provider<ProfileGatePresenter>
      splashPresenterProvider;

  public SplashActivityInjector(
      Provider<ProfileGatePresenter>
          splashPresenterProvider) {
    // The assert checks only when assertions are enabled; a null provider otherwise fails on
    // get().
    assert splashPresenterProvider != null;
    this.splashPresenterProvider = splashPresenterProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<ProfileGatePresenter>
          splashPresenterProvider) {
    return new SplashActivityInjector(splashPresenterProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null activity is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = splashPresenterProvider.get();
  }
}
