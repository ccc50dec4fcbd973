/*
 * Declares the chat back end's operations: room membership, messages, presence, unread counts,
 * profiles, blocked users and phone verification. Most calls return l or f_2 wrappers, so results
 * arrive through those types. getAuthToken, getUserId, setPresence and markRead return their
 * results directly. Several calls take a ContactInteractor so that profile and room lookups can
 * work with the address book.
 */
package com.selmeno.chatapp.model.interactors;

import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Presence;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.beans.SMSResponse;
import com.selmeno.chatapp.model.beans.Trio;

import io.reactivex.f_2;
import io.reactivex.l;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface ChatAppApi {
    l<?> removeMember(String chatRoomId, String userId);

    l<?> removeMessage(String chatRoomId, long messageId);

    String getAuthToken();

    String getUserId();

    f_2<Presence> getPresence(ArrayList<String> contact);

    void setPresence(boolean b, String m, String token);

    /**
     * Takes an array of ids; each result is a Trio of Integer, Long and String.
     */
    f_2<Trio<Integer, Long, String>> getUnreadCounts(String[] ids);

    /**
     * Takes the message together with a url, file bytes and thumbnail bytes; results come back as
     * a Trio of Integer, ChatMessage and byte array.
     */
    f_2<Trio<Integer, ChatMessage, byte[]>> sendMessage(String chatRoomId,
                                                        ChatMessage message,
                                                        String url,
                                                        byte[] file,
                                                        byte[] thumbnail);

    f_2<ArrayList<ChatMessage>> getMessages(String chatRoomId);

    l<Profile> getProfile(String userId);

    l<Map<String, Profile>> getProfiles(ArrayList<String> userIds, ContactInteractor contactInteractor);

    l<Integer> getUnreadCount(ChatRoom chatRoom);

    l<String> getDeviceToken();

    l<Integer> sendChatMessage(ChatRoom currentRoom, ChatMessage message);

    l<ArrayList<ChatRoom>> getRecentChatRooms(int i, long l, ContactInteractor contactInteractor);

    l<ChatRoom> saveChatRoom(ChatRoom chatRoom);

    l<ChatRoom> uploadChatRoomPhoto(ChatRoom chatRoom, File newFile);

    l<ChatRoom> addMembers(ChatRoom chatRoom, ArrayList<String> userIds, ContactInteractor contactInteractor);

    void markRead(String chatRoomId);

    f_2<Set<String>> getBlockedUsers(String userHash);

    f_2<SMSResponse> requestVerification(String phone, String isoCode);

    l<Profile> saveProfile(Profile profile);

    l<Profile> uploadProfilePhoto(Profile profile, File profilePhotoFile);

    /**
     * Unchecked, since it extends NullPointerException; any catch of NullPointerException also
     * catches it.
     */
    class ProfileNullException extends NullPointerException {
        public ProfileNullException(String detailMessage) {
            super(detailMessage);
        }
    }
}
