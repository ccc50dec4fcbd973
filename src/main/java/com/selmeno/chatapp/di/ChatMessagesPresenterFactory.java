/*
 * Builds a CreateRoomPresenter from four dependencies by calling
 * InteractorModule.provideChatMessagesInteractor: a ProfileStore, a ChatAppApi, a Gson and a
 * ContactInteractor. A null result is rejected with NullPointerException. Each get() makes a new
 * presenter. AppComponentImpl wraps the factory in DoubleCheck, so every ChatMembersActivity
 * injection receives the first one.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.CreateRoomPresenter;

public final class ChatMessagesPresenterFactory implements dagger.internal.Factory<CreateRoomPresenter> {
  private final InteractorModule module;

  private final javax.inject.Provider<ProfileStore> userRepositoryProvider;

  private final javax.inject.Provider<ChatAppApi> chatAppApiProvider;

  private final javax.inject.Provider<com.google.gson.Gson> gsonProvider;

  private final javax.inject.Provider<ContactInteractor> storeProvider;

  /**
   * The asserts check for null only when assertions are enabled. Otherwise nulls are stored and
   * fail later, in get().
   */
  public ChatMessagesPresenterFactory(
      InteractorModule module,
      javax.inject.Provider<ProfileStore> userRepositoryProvider,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<com.google.gson.Gson> gsonProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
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
  public CreateRoomPresenter get() {
    // The providers are read left to right, in the order provideChatMessagesInteractor declares
    // its parameters. Because all four types differ, a mismatched order fails to compile. If any
    // provider throws, no presenter is created.
    return dagger.internal.Preconditions.checkNotNull(module.provideChatMessagesInteractor(userRepositoryProvider.get(), chatAppApiProvider.get(), gsonProvider.get(), storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by AppComponentImpl. It only forwards to the constructor, so nothing
   * is fetched until get() is called.
   */
  public static dagger.internal.Factory<CreateRoomPresenter> create(
      InteractorModule module,
      javax.inject.Provider<ProfileStore> userRepositoryProvider,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<com.google.gson.Gson> gsonProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
    return new ChatMessagesPresenterFactory(module, userRepositoryProvider, chatAppApiProvider, gsonProvider, storeProvider);
  }
}
