/*
 * Builds a ChatPresenter by passing a ProfileStore, a ChatAppApi and a ContactInteractor to
 * InteractorModule.provideMembersInteractor, and rejects a null result with NullPointerException.
 * Each get() makes a new presenter. AppComponentImpl wraps the factory in DoubleCheck and hands it
 * to the ChatActivity injector, so all ChatActivity injections share one presenter.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.ChatPresenter;

public final class MembersPresenterFactory implements dagger.internal.Factory<ChatPresenter> {
  private final InteractorModule module;

  private final javax.inject.Provider<ProfileStore> userRepositoryProvider;

  private final javax.inject.Provider<ChatAppApi> chatAppApiProvider;

  private final javax.inject.Provider<ContactInteractor> storeProvider;

  public MembersPresenterFactory(
      InteractorModule module,
      javax.inject.Provider<ProfileStore> userRepositoryProvider,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
    assert module != null;
    this.module = module;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public ChatPresenter get() {
    // Providers are read in the order ProfileStore, ChatAppApi, ContactInteractor, matching
    // provideMembersInteractor's parameters. If one throws, the later ones are not called and no
    // presenter is built.
    return dagger.internal.Preconditions.checkNotNull(module.provideMembersInteractor(userRepositoryProvider.get(), chatAppApiProvider.get(), storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ChatPresenter> create(
      InteractorModule module,
      javax.inject.Provider<ProfileStore> userRepositoryProvider,
      javax.inject.Provider<ChatAppApi> chatAppApiProvider,
      javax.inject.Provider<ContactInteractor> storeProvider) {
    return new MembersPresenterFactory(module, userRepositoryProvider, chatAppApiProvider, storeProvider);
  }
}
