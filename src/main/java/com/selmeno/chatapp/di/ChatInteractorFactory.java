/*
 * Dagger factory that produces a ProfileStore on each get() by calling
 * InteractorModule2.chatInteractor with a Context taken from the injected provider, failing fast
 * if the module returns null.
 */
package com.selmeno.chatapp.di;

import android.content.Context;

import com.selmeno.chatapp.model.interactors.ProfileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatInteractorFactory implements Factory<ProfileStore> {
  private final InteractorModule2 module;

  private final Provider<Context> contextProvider;

  public ChatInteractorFactory(InteractorModule2 module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileStore get() {
    // InteractorModule2.chatInteractor constructs a new PreferencesProfileStore on every call, so
    // each get() here yields a distinct store.
    return Preconditions.checkNotNull(
        module.chatInteractor(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileStore> create(
      InteractorModule2 module, Provider<Context> contextProvider) {
    return new ChatInteractorFactory(module, contextProvider);
  }
}
