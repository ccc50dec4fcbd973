/*
 * Produces the Context from ApplicationModule on each get() and throws NullPointerException if the
 * module yields null; AppComponentImpl caches the result with DoubleCheck.
 */
package com.selmeno.chatapp.di;

import android.content.Context;

public final class ApplicationContextFactory implements dagger.internal.Factory<Context> {
  private final ApplicationModule module;

  public ApplicationContextFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Context> create(ApplicationModule module) {
    return new ApplicationContextFactory(module);
  }
}
