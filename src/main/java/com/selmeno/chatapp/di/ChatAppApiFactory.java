/*
 * Calls ApiModule.provideChatAppApi on every get(), so each call yields a new FirebaseChatAppApi.
 * A null result throws NullPointerException, and AppComponentImpl's DoubleCheck keeps only the
 * first instance.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;

public final class ChatAppApiFactory implements dagger.internal.Factory<ChatAppApi> {
  private final ApiModule module;

  public ChatAppApiFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ChatAppApi get() {
    return dagger.internal.Preconditions.checkNotNull(module.provideChatAppApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ChatAppApi> create(ApiModule module) {
    return new ChatAppApiFactory(module);
  }
}
