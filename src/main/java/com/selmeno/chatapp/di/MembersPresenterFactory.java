package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.presenter.ChatPresenter;

/**
 * Provider for ChatPresenter built from the profile store, API and contact interactor.
 */
public final class MembersPresenterFactory implements a.a.b_2<ChatPresenter> {
  private final InteractorModule module;

  private final javax.a.a_2<ProfileStore> userRepositoryProvider;

  private final javax.a.a_2<ChatAppApi> chatAppApiProvider;

  private final javax.a.a_2<ContactInteractor> storeProvider;

  /**
   * Null arguments are rejected only when assertions are enabled.
   */
  public MembersPresenterFactory(
      InteractorModule module,
      javax.a.a_2<ProfileStore> userRepositoryProvider,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    assert module != null;
    this.module = module;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert chatAppApiProvider != null;
    this.chatAppApiProvider = chatAppApiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public ChatPresenter b() {
    // Order must match provideMembersInteractor: profile store, API, store. A null result is
    // rejected.
    return a.a.c.a(module.provideMembersInteractor(userRepositoryProvider.b(), chatAppApiProvider.b(), storeProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by AppComponentImpl.initialize.
   */
  public static a.a.b_2<ChatPresenter> create(
      InteractorModule module,
      javax.a.a_2<ProfileStore> userRepositoryProvider,
      javax.a.a_2<ChatAppApi> chatAppApiProvider,
      javax.a.a_2<ContactInteractor> storeProvider) {
    return new MembersPresenterFactory(module, userRepositoryProvider, chatAppApiProvider, storeProvider);
  }
}
