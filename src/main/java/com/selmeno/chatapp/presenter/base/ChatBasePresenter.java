/*
 * Base presenter type whose view is a ChatView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ChatView;

public abstract class ChatBasePresenter extends BasePresenter<ChatView> {
}
