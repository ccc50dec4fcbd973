package com.selmeno.chatapp.di;

/**
 * Provider for Gson that delegates to GsonModule.
 */
public final class GsonFactory implements a.a.b_2<com.google.gson.e> {
  private final GsonModule module;

  public GsonFactory(GsonModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public com.google.gson.e b() {
    // A null from provideGson is rejected with this message.
    return a.a.c.a(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<com.google.gson.e> create(GsonModule module) {
    return new GsonFactory(module);
  }
}
