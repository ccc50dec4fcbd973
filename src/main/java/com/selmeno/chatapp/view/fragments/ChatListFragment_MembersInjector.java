/*
 * Dagger member injector for ChatListFragment. create wraps the two providers, and each
 * injectMembers call asks both providers for a value and writes it straight into the fragment's
 * package-visible fields.
 */
package com.selmeno.chatapp.view.fragments;

import com.google.gson.Gson;
import com.selmeno.chatapp.presenter.RoomListPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the presenter and gson fields of a ChatListFragment from their providers.
 */
public final class ChatListFragment_MembersInjector implements MembersInjector<ChatListFragment> {
  private final Provider<RoomListPresenter> presenterProvider;

  private final Provider<Gson> gsonProvider;

  public ChatListFragment_MembersInjector(
      Provider<RoomListPresenter> presenterProvider, Provider<Gson> gsonProvider) {
    // Java assert only runs with assertions enabled, so a null provider usually gets through here.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ChatListFragment> create(
      Provider<RoomListPresenter> presenterProvider, Provider<Gson> gsonProvider) {
    return new ChatListFragment_MembersInjector(presenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(ChatListFragment instance) {
    // A null fragment fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.gson = gsonProvider.get();
  }
}
