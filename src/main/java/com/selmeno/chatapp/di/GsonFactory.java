/*
 * Returns GsonModule's Gson, a new default instance on every get(), and fails with
 * NullPointerException on null; AppComponentImpl caches one behind DoubleCheck.
 */
package com.selmeno.chatapp.di;

public final class GsonFactory implements dagger.internal.Factory<com.google.gson.Gson> {
  private final GsonModule module;

  public GsonFactory(GsonModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public com.google.gson.Gson get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<com.google.gson.Gson> create(GsonModule module) {
    return new GsonFactory(module);
  }
}
