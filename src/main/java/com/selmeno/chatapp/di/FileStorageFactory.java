package com.selmeno.chatapp.di;

import com.selmeno.chatapp.presenter.BasePresenter;

/**
 * Provider for BasePresenter that delegates to provideFileStorage.
 */
public final class FileStorageFactory implements a.a.b_2<BasePresenter> {
  private final InteractorModule module;

  public FileStorageFactory(InteractorModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BasePresenter b() {
    // A null presenter is rejected with this message.
    return a.a.c.a(module.provideFileStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<BasePresenter> create(InteractorModule module) {
    return new FileStorageFactory(module);
  }
}
