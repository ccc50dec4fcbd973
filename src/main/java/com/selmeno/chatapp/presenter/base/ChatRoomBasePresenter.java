/*
 * Base presenter type whose view is a ChatRoomDetailView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ChatRoomDetailView;

public abstract class ChatRoomBasePresenter extends
        BasePresenter<ChatRoomDetailView> {
}
