/*
 * Dagger members injector for ChatMessagesRecyclerViewAdapter, built through create or the
 * constructor around a UserPresenter provider. Each injectMembers call first rejects a null
 * adapter with a NullPointerException, then writes one presenter from the provider into the
 * adapter.
 */
package com.selmeno.chatapp.view.adapters;

import com.selmeno.chatapp.presenter.UserPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the session field of a ChatMessagesRecyclerViewAdapter from the provider, so the
 * field must stay non-private.
 */
public final class ChatMessagesAdapterMembersInjector implements MembersInjector<ChatMessagesRecyclerViewAdapter> {
  private final Provider<UserPresenter> presenterProvider;

  public ChatMessagesAdapterMembersInjector(
      Provider<UserPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChatMessagesRecyclerViewAdapter> create(
      Provider<UserPresenter> presenterProvider) {
    return new ChatMessagesAdapterMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChatMessagesRecyclerViewAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so whether adapters share one presenter depends on
    // the provider's scope, not on this class.
    instance.session = presenterProvider.get();
  }
}
