/*
 * Dagger factory that builds a ChatRoomEditPresenter on each get() by calling
 * InteractorModule.provideGroupInteractor with a ChatAppApi, a Gson and a ContactInteractor, each
 * taken from its own injected provider. A null module result is rejected immediately.
 */
package com.selmeno.chatapp.di;

import com.google.gson.Gson;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.ChatRoomEditPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class GsonPresenterFactory implements Factory<ChatRoomEditPresenter> {
  private final InteractorModule module;

  private final Provider<ChatAppApi> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ContactInteractor> interactorProvider;

  public GsonPresenterFactory(
      InteractorModule module,
      Provider<ChatAppApi> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<ContactInteractor> interactorProvider) {
    // Each null check is active only with assertions enabled; otherwise a missing provider
    // surfaces as a failure inside get().
    assert module != null;
    this.module = module;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public ChatRoomEditPresenter get() {
    // Arguments are fetched in declaration order, API first, then Gson, then ContactInteractor,
    // and that order must match the module method's parameter list. All three are requested again
    // on every get().
    return Preconditions.checkNotNull(
        module.provideGroupInteractor(apiProvider.get(), gsonProvider.get(), interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatRoomEditPresenter> create(
      InteractorModule module,
      Provider<ChatAppApi> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<ContactInteractor> interactorProvider) {
    return new GsonPresenterFactory(module, apiProvider, gsonProvider, interactorProvider);
  }
}
