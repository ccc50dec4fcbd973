/*
 * Dagger factory that yields a ContactInteractor on each get() by calling
 * InteractorModule2.interactor with a Context from the injected provider, failing fast if the
 * module returns null.
 */
package com.selmeno.chatapp.di;

import android.content.Context;

import com.selmeno.chatapp.model.interactors.ContactInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class InteractorFactory implements Factory<ContactInteractor> {
  private final InteractorModule2 module;

  private final Provider<Context> contextProvider;

  public InteractorFactory(InteractorModule2 module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactInteractor get() {
    // InteractorModule2.interactor constructs a new ContactsDataSource on every call, so instances
    // are never reused between get() calls.
    return Preconditions.checkNotNull(
        module.interactor(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContactInteractor> create(
      InteractorModule2 module, Provider<Context> contextProvider) {
    return new InteractorFactory(module, contextProvider);
  }
}
