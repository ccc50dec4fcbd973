/*
 * Fills ChatMembersActivity's presenter with a CreateRoomPresenter and its gson field, from two
 * providers. The constructor and create both take the presenter provider first and gson second.
 * injectMembers assigns them in that same order after rejecting a null activity.
 */
package com.selmeno.chatapp.view.activities;

import com.google.gson.Gson;
import com.selmeno.chatapp.presenter.CreateRoomPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatMembersActivityInjector implements MembersInjector<ChatMembersActivity> {
  private final Provider<CreateRoomPresenter> chatMembersPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public ChatMembersActivityInjector(
      Provider<
              CreateRoomPresenter>
          chatMembersPresenterProvider,
      Provider<Gson> gsonProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider surfaces as an
    // exception at injection time.
    assert chatMembersPresenterProvider != null;
    this.chatMembersPresenterProvider = chatMembersPresenterProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ChatMembersActivity> create(
      Provider<
              CreateRoomPresenter>
          chatMembersPresenterProvider,
      Provider<Gson> gsonProvider) {
    return new ChatMembersActivityInjector(chatMembersPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ChatMembersActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = chatMembersPresenterProvider.get();
    instance.gson = gsonProvider.get();
  }
}
