package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.RoomListPresenter;

/**
 * Provider for RoomListPresenter. It takes both dependencies from providers each time b() is
 * called.
 */
public final class ChatListPresenterFactory implements a.a.b_2<RoomListPresenter> {
  private final InteractorModule module;

  private final javax.a.a_2<ChatAppApi> chatAppApiProvider;

  private final javax.a.a_2<ContactInteractor> storeProvider;

  /**
   * Null module or providers are caught by the asserts only when assertions are enabled.
   */
  public ChatListPresenterFactory(
      InteractorModule module,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    assert module != null;
    this.module = module;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public RoomListPresenter b() {
    // The API is fetched before the store, matching the module method's parameter order. A null
    // result is rejected.
    return a.a.c.a(module.provideChatListInteractor(chatAppApiProvider.b(), storeProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by AppComponentImpl.initialize.
   */
  public static a.a.b_2<RoomListPresenter> create(
      InteractorModule module,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    return new ChatListPresenterFactory(module, chatAppApiProvider, storeProvider);
  }
}
