/*
 * Fills MainActivity's deviceInfo field with the result of an AccountPresenter provider.
 * injectMembers throws NullPointerException for a null activity before it touches the provider.
 */
package com.selmeno.chatapp.view.activities;

import com.selmeno.chatapp.presenter.AccountPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivityInjector implements MembersInjector<MainActivity> {
  private final Provider<AccountPresenter> mainPresenterProvider;

  public MainActivityInjector(Provider<AccountPresenter> mainPresenterProvider) {
    // Checked only with assertions enabled; a null provider otherwise fails at get().
    assert mainPresenterProvider != null;
    this.mainPresenterProvider = mainPresenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AccountPresenter> mainPresenterProvider) {
    return new MainActivityInjector(mainPresenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.deviceInfo = mainPresenterProvider.get();
  }
}
