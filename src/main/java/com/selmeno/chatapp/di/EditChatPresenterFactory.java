package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.presenter.UserPresenter;

/**
 * Provider for UserPresenter built from the API alone.
 */
public final class EditChatPresenterFactory implements a.a.b_2<UserPresenter> {
  private final InteractorModule module;

  private final javax.a.a_2<ChatAppApi> chatAppApiProvider;

  public EditChatPresenterFactory(InteractorModule module, javax.a.a_2<ChatAppApi> chatAppApiProvider) {
    assert module != null;
    this.module = module;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
  }

  @Override
  public UserPresenter b() {
    // Asks for the API on each call. A null presenter is rejected.
    return a.a.c.a(module.provideEditChatInteractor(chatAppApiProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by AppComponentImpl.initialize.
   */
  public static a.a.b_2<UserPresenter> create(InteractorModule module, javax.a.a_2<ChatAppApi> chatAppApiProvider) {
    return new EditChatPresenterFactory(module, chatAppApiProvider);
  }
}
