/*
 * Dagger member injector for ChatFirebaseMessagingService that fills its chatApi field from the
 * provider; the service triggers it itself on its first message.
 */
package com.selmeno.chatapp;

import com.selmeno.chatapp.model.interactors.ChatAppApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatFirebaseMessagingServiceMembersInjector implements MembersInjector<ChatFirebaseMessagingService> {
    private final Provider<ChatAppApi> chatApiProvider;

    public ChatFirebaseMessagingServiceMembersInjector(Provider<ChatAppApi> chatApiProvider) {
        assert chatApiProvider != null;
        this.chatApiProvider = chatApiProvider;
    }

    public static MembersInjector<ChatFirebaseMessagingService> create(Provider<ChatAppApi> chatApiProvider) {
        return new ChatFirebaseMessagingServiceMembersInjector(chatApiProvider);
    }

    @Override
    public void injectMembers(ChatFirebaseMessagingService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // A null instance is rejected above with a NullPointerException; otherwise the field
            // is overwritten on each call with whatever the provider returns.
            instance.chatApi = chatApiProvider.get();
        }
    }
}
