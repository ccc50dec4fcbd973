/*
 * Fills EditChatActivity's presenter field with a ChatRoomEditPresenter. The provider is stored at
 * construction and called only when injectMembers runs, after a null activity has been rejected.
 */
package com.selmeno.chatapp.view.activities;

import com.selmeno.chatapp.presenter.ChatRoomEditPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EditChatActivityInjector implements MembersInjector<EditChatActivity> {
  private final Provider<ChatRoomEditPresenter>
      editChatPresenterProvider;

  public EditChatActivityInjector(
      Provider<
              ChatRoomEditPresenter>
          editChatPresenterProvider) {
    // The assert is checked only when assertions are enabled. A null provider that slips through
    // fails when get() is called.
    assert editChatPresenterProvider != null;
    this.editChatPresenterProvider = editChatPresenterProvider;
  }

  public static MembersInjector<EditChatActivity>
  create(
      Provider<
              ChatRoomEditPresenter>
          editChatPresenterProvider) {
    return new EditChatActivityInjector(editChatPresenterProvider);
  }

  @Override
  public void injectMembers(EditChatActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = editChatPresenterProvider.get();
  }
}
