/*
 * Returns a BasePresenter from InteractorModule.provideFileStorage, which takes no inputs and
 * makes a new one on every get(). A null result throws NullPointerException. In AppComponentImpl
 * it feeds AttachmentsActivity.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.presenter.BasePresenter;

public final class FileStorageFactory implements dagger.internal.Factory<BasePresenter> {
  private final InteractorModule module;

  public FileStorageFactory(InteractorModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BasePresenter get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideFileStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<BasePresenter> create(InteractorModule module) {
    return new FileStorageFactory(module);
  }
}
