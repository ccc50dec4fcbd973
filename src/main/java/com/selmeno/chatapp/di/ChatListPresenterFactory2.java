/*
 * Dagger factory that builds a ProfileEditPresenter on each get() by asking
 * InteractorModule.provideChatInteractor to combine a ProfileStore and a ChatAppApi. Both come
 * from injected providers, and a null module result is rejected at once.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.ProfileEditPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatListPresenterFactory2 implements Factory<ProfileEditPresenter> {
  private final InteractorModule module;

  private final Provider<ProfileStore> chatInteractorProvider;

  private final Provider<ChatAppApi> apiProvider;

  public ChatListPresenterFactory2(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    // The asserts run only when Java assertions are enabled; otherwise a null argument surfaces
    // later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert chatInteractorProvider != null;
    this.chatInteractorProvider = chatInteractorProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public ProfileEditPresenter get() {
    // Java evaluates arguments left to right, so the ProfileStore provider is called before the
    // ChatAppApi provider, and each get() fetches both afresh.
    return Preconditions.checkNotNull(
        module.provideChatInteractor(chatInteractorProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileEditPresenter> create(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    return new ChatListPresenterFactory2(module, chatInteractorProvider, apiProvider);
  }
}
