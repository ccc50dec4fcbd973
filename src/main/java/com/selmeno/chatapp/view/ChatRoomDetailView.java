/*
 * Callbacks for a chat room detail screen: room status and options given membership and admin
 * flags, member names, contact lists, a count, hiding progress and errors.
 */
package com.selmeno.chatapp.view;

import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Contact;

import java.util.ArrayList;

public interface ChatRoomDetailView {
    void showRoomStatus(ChatRoom item, boolean isMember);

    void showRoomOptions(ChatRoom item, boolean admin, boolean member);

    void showMember(Long userId, String userName);

    void showContacts(ArrayList<Contact> syncResult, ArrayList<String> selectMatching, boolean showNotMatching);

    void showCount(int count);

    void hideProgress();

    void showError(String message);
}
