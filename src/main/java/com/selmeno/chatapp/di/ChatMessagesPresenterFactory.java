package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.CreateRoomPresenter;

/**
 * Provider for CreateRoomPresenter, which needs four dependencies.
 */
public final class ChatMessagesPresenterFactory implements a.a.b_2<CreateRoomPresenter> {
  private final InteractorModule module;

  private final javax.a.a_2<ProfileStore> userRepositoryProvider;

  private final javax.a.a_2<ChatAppApi> chatAppApiProvider;

  private final javax.a.a_2<com.google.gson.e> gsonProvider;

  private final javax.a.a_2<ContactInteractor> storeProvider;

  /**
   * The asserts check for null only when assertions are enabled. Otherwise nulls are stored and
   * fail later, in b().
   */
  public ChatMessagesPresenterFactory(
      InteractorModule module,
      javax.a.a_2<ProfileStore> userRepositoryProvider,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<com.google.gson.e> gsonProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    assert module != null;
    this.module = module;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public CreateRoomPresenter b() {
    // Arguments must follow provideChatMessagesInteractor's order: profile store, API, Gson,
    // store. Swapping two providers of the same type would still compile.
    return a.a.c.a(module.provideChatMessagesInteractor(userRepositoryProvider.b(), chatAppApiProvider.b(), gsonProvider.b(), storeProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by AppComponentImpl.initialize.
   */
  public static a.a.b_2<CreateRoomPresenter> create(
      InteractorModule module,
      javax.a.a_2<ProfileStore> userRepositoryProvider,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<com.google.gson.e> gsonProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    return new ChatMessagesPresenterFactory(module, userRepositoryProvider, chatAppApiProvider, gsonProvider, storeProvider);
  }
}
