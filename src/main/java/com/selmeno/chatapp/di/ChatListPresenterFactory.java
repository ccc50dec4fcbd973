/*
 * Builds a RoomListPresenter by passing a ChatAppApi and a ContactInteractor to
 * InteractorModule.provideChatListInteractor, and turns a null result into NullPointerException.
 * Each get() yields a new presenter, because that module method calls new. AppComponentImpl wraps
 * this factory in DoubleCheck, so all ChatListFragment injections share one presenter.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.RoomListPresenter;

/**
 * Provider for RoomListPresenter. It takes both dependencies from providers each time get() is
 * called.
 */
public final class ChatListPresenterFactory implements dagger.internal.Factory<RoomListPresenter> {
  private final InteractorModule module;

  private final javax.inject.Provider<ChatAppApi> chatAppApiProvider;

  private final javax.inject.Provider<ContactInteractor> storeProvider;

  public ChatListPresenterFactory(
      InteractorModule module,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
    assert module != null;
    this.module = module;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public RoomListPresenter get() {
    // The API provider is read before the store provider, matching the parameter order of
    // provideChatListInteractor. If either get() throws, no presenter is built.
    return dagger.internal.Preconditions.checkNotNull(module.provideChatListInteractor(chatAppApiProvider.get(), storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<RoomListPresenter> create(
      InteractorModule module,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
    return new ChatListPresenterFactory(module, chatAppApiProvider, storeProvider);
  }
}
