/*
 * Base presenter type whose view is a ChatRoomListView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.ChatRoomListView;

public abstract class ChatRoomListBasePresenter extends
        BasePresenter<ChatRoomListView> {
}
