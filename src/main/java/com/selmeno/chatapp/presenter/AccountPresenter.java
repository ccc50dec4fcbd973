/*
 * Exposes the account screen's username, which is read straight from the API's user id on every
 * call.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.presenter.base.AccountBasePresenter;

public class AccountPresenter extends AccountBasePresenter {

    private final ChatAppApi api;

    public AccountPresenter(ChatAppApi api) {
        this.api = api;
    }

    public String getUsername() {
        return api.getUserId();
    }
}
