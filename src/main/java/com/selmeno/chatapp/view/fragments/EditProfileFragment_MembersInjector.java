/*
 * Dagger member injector that writes a value from the provider into the package-visible presenter
 * field on each injectMembers call.
 */
package com.selmeno.chatapp.view.fragments;

import com.selmeno.chatapp.presenter.ProfileEditPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the presenter field of an EditProfileFragment with a ProfileEditPresenter from the
 * provider.
 */
public final class EditProfileFragment_MembersInjector implements MembersInjector<EditProfileFragment> {
  private final Provider<ProfileEditPresenter> presenterProvider;

  public EditProfileFragment_MembersInjector(
      Provider<ProfileEditPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EditProfileFragment> create(
      Provider<ProfileEditPresenter> presenterProvider) {
    return new EditProfileFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EditProfileFragment instance) {
    // A null fragment fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so its scope decides whether fragments share a
    // presenter.
    instance.presenter = presenterProvider.get();
  }
}
