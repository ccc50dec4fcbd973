/*
 * Callbacks for a room list screen: a user's rooms, room events by type, and errors.
 */
package com.selmeno.chatapp.view;

import com.selmeno.chatapp.model.beans.ChatRoom;

import java.util.ArrayList;

public interface ChatRoomListView {

    void showRooms(final long userId, ArrayList<ChatRoom> roomList);

    void showRoomEvent(final Integer eventType, final Long userId, final String roomId);

    void showError(String message);

}
