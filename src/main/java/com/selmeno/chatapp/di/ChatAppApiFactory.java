package com.selmeno.chatapp.di;

import com.selmeno.chatapp.model.interactors.ChatAppApi;

/**
 * Provider for ChatAppApi that delegates to ApiModule.
 */
public final class ChatAppApiFactory implements a.a.b_2<ChatAppApi> {
  private final ApiModule module;

  public ChatAppApiFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ChatAppApi b() {
    // A null from provideChatAppApi is rejected here with this message, not passed on to
    // dependents.
    return a.a.c.a(module.provideChatAppApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<ChatAppApi> create(ApiModule module) {
    return new ChatAppApiFactory(module);
  }
}
