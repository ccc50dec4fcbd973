/*
 * Dagger factory that builds a PhoneVerificationPresenter on each get() by handing a ProfileStore
 * and a ChatAppApi from injected providers to InteractorModule.provideProfileInteractor. A null
 * return from the module method fails at once.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.PhoneVerificationPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContactPresenterFactory implements Factory<PhoneVerificationPresenter> {
  private final InteractorModule module;

  private final Provider<ProfileStore> chatInteractorProvider;

  private final Provider<ChatAppApi> apiProvider;

  public ContactPresenterFactory(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    // The asserts are skipped unless assertions are enabled, so null providers are caught here
    // only in that mode and otherwise in get().
    assert module != null;
    this.module = module;
    assert chatInteractorProvider != null;
    this.chatInteractorProvider = chatInteractorProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public PhoneVerificationPresenter get() {
    // The ProfileStore is fetched before the ChatAppApi. With the unscoped InteractorModule2
    // binding, each call gets a new preferences-backed store.
    return Preconditions.checkNotNull(
        module.provideProfileInteractor(chatInteractorProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhoneVerificationPresenter> create(
      InteractorModule module,
      Provider<ProfileStore> chatInteractorProvider,
      Provider<ChatAppApi> apiProvider) {
    return new ContactPresenterFactory(module, chatInteractorProvider, apiProvider);
  }
}
