/*
 * Exposes the ChatAppApi auth token as the user's name; it holds no other state.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.presenter.base.ObjectBasePresenter;
import com.selmeno.chatapp.model.interactors.ChatAppApi;

public class UserPresenter extends ObjectBasePresenter {

	private final ChatAppApi api;

	public UserPresenter(ChatAppApi api) {
		this.api = api;
	}

	public String getUserName() {
		return api.getAuthToken();
	}
}
