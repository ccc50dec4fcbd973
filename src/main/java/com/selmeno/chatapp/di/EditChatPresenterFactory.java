/*
 * Produces a UserPresenter by passing a ChatAppApi to InteractorModule.provideEditChatInteractor,
 * and throws NullPointerException on a null result. In AppComponentImpl its cached output is
 * injected into ChatMessagesRecyclerViewAdapter.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.presenter.UserPresenter;

public final class EditChatPresenterFactory implements dagger.internal.Factory<UserPresenter> {
  private final InteractorModule module;

  private final javax.inject.Provider<ChatAppApi> chatAppApiProvider;

  public EditChatPresenterFactory(InteractorModule module, javax.inject.Provider<ChatAppApi> chatAppApiProvider) {
    assert module != null;
    this.module = module;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
  }

  @Override
  public UserPresenter get() {
    // Each get() calls the module again and so returns a new UserPresenter; sharing comes only
    // from the DoubleCheck wrapper.
    return dagger.internal.Preconditions.checkNotNull(module.provideEditChatInteractor(chatAppApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<UserPresenter> create(InteractorModule module, javax.inject.Provider<ChatAppApi> chatAppApiProvider) {
    return new EditChatPresenterFactory(module, chatAppApiProvider);
  }
}
