/*
 * Dagger factory that yields a ContactSyncPresenter on each get() by passing a ContactInteractor
 * and a ChatAppApi, both fetched from injected providers, to
 * InteractorModule.provideContactsInteractor. A null result from the module causes an immediate
 * failure.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.ContactSyncPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatPresenterFactory implements Factory<ContactSyncPresenter> {
  private final InteractorModule module;

  private final Provider<ContactInteractor> interactorProvider;

  private final Provider<ChatAppApi> apiProvider;

  public ChatPresenterFactory(
      InteractorModule module,
      Provider<ContactInteractor> interactorProvider,
      Provider<ChatAppApi> apiProvider) {
    // These null checks apply only when assertions are enabled; without them a missing provider
    // fails only once get() runs.
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public ContactSyncPresenter get() {
    // Each call pulls a new ContactInteractor and ChatAppApi from the providers, in that order,
    // before the module method runs.
    return Preconditions.checkNotNull(
        module.provideContactsInteractor(interactorProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContactSyncPresenter> create(
      InteractorModule module,
      Provider<ContactInteractor> interactorProvider,
      Provider<ChatAppApi> apiProvider) {
    return new ChatPresenterFactory(module, interactorProvider, apiProvider);
  }
}
