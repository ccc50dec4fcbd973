/*
 * Dagger factory that builds an AccountPresenter on each get() call by passing a ChatAppApi from
 * the injected provider to InteractorModule.provideAttachmentsInteractor. A null result from the
 * module is turned into an immediate failure instead of being handed on.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.presenter.AccountPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiProviderFactory implements Factory<AccountPresenter> {
  private final InteractorModule module;

  private final Provider<ChatAppApi> apiProvider;

  public ApiProviderFactory(InteractorModule module, Provider<ChatAppApi> apiProvider) {
    assert module != null;
    this.module = module;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public AccountPresenter get() {
    // A ChatAppApi is requested from the provider on every call, so whether instances are shared
    // depends on how that provider is scoped.
    return Preconditions.checkNotNull(
        module.provideAttachmentsInteractor(apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountPresenter> create(
      InteractorModule module, Provider<ChatAppApi> apiProvider) {
    return new ApiProviderFactory(module, apiProvider);
  }
}
