/*
 * Base for ChatRoomEditPresenter, typing its view as RoomView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.RoomView;

public abstract class RoomBasePresenter extends BasePresenter<RoomView> {
}
