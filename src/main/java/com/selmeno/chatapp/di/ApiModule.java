/*
 * Supplies the app's ChatAppApi; each call constructs a new FirebaseChatAppApi instance.
 */
package com.selmeno.chatapp.di;

import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.interactors.ChatAppApi;

public class ApiModule {

    public ChatAppApi provideChatAppApi() {
        return new FirebaseChatAppApi(false);
    }
}
