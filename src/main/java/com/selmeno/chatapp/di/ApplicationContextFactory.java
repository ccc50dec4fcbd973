package com.selmeno.chatapp.di;

import android.content.Context;

/**
 * Provider for Context that delegates to ApplicationModule.
 */
public final class ApplicationContextFactory implements a.a.b_2<Context> {
  private final ApplicationModule module;

  public ApplicationContextFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context b() {
    // A null application context is rejected with this message.
    return a.a.c.a(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<Context> create(ApplicationModule module) {
    return new ApplicationContextFactory(module);
  }
}
