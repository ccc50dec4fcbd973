/*
 * Fills ChatActivity's gson and presenter fields from two providers held since construction.
 * injectMembers rejects a null activity, then calls each provider's get() in field order, gson
 * first.
 */
package com.selmeno.chatapp.view.activities;

import com.google.gson.Gson;
import com.selmeno.chatapp.presenter.ChatPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatActivityInjector implements MembersInjector<ChatActivity> {
  private final Provider<Gson> gsonProvider;

  private final Provider<ChatPresenter>
      chatPresenterProvider;

  public ChatActivityInjector(
      Provider<Gson> gsonProvider,
      Provider<ChatPresenter>
          chatPresenterProvider) {
    // Each assert checks only when assertions are enabled. Without them a null provider is kept
    // and fails at get() during injection.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert chatPresenterProvider != null;
    this.chatPresenterProvider = chatPresenterProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<Gson> gsonProvider,
      Provider<ChatPresenter>
          chatPresenterProvider) {
    return new ChatActivityInjector(gsonProvider, chatPresenterProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.gson = gsonProvider.get();
    instance.presenter = chatPresenterProvider.get();
  }
}
