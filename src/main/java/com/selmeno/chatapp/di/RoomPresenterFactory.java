/*
 * Dagger factory that builds a ProfileGatePresenter on each get() by passing a ProfileStore and a
 * ChatAppApi from injected providers to InteractorModule.provideSignUpInteractor. A null module
 * result causes an immediate failure.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.ProfileGatePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RoomPresenterFactory implements Factory<ProfileGatePresenter> {
  private final InteractorModule module;

  private final Provider<ProfileStore> chatInteractorProvider;

  private final Provider<ChatAppApi> apiProvider;

  public RoomPresenterFactory(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    // These asserts only check anything when assertions are enabled; otherwise a null provider
    // shows up as a failure in get().
    assert module != null;
    this.module = module;
    assert chatInteractorProvider != null;
    this.chatInteractorProvider = chatInteractorProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public ProfileGatePresenter get() {
    // The ProfileStore is fetched first and the ChatAppApi second. Both are requested anew on
    // every call.
    return Preconditions.checkNotNull(
        module.provideSignUpInteractor(chatInteractorProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileGatePresenter> create(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    return new RoomPresenterFactory(module, chatInteractorProvider, apiProvider);
  }
}
