/*
 * Declares the chat back end's operations: room membership, messages, presence, unread counts,
 * profiles, blocked users and phone verification. Most calls return Single/Observable, so results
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

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface ChatAppApi {
    Single<?> removeMember(String chatRoomId, String userId);

    Single<?> removeMessage(String chatRoomId, long messageId);

    String getAuthToken();

    String getUserId();

    Observable<Presence> getPresence(ArrayList<String> contact);

    void setPresence(boolean b, String m, String token);

    /**
     * Takes an array of ids; each result is a Trio of Integer, Long and String.
     */
    Observable<Trio<Integer, Long, String>> getUnreadCounts(String[] ids);

    /**
     * Takes the message together with a url, file bytes and thumbnail bytes; results come back as
     * a Trio of Integer, ChatMessage and byte array.
     */
    Observable<Trio<Integer, ChatMessage, byte[]>> sendMessage(String chatRoomId,
                                                        ChatMessage message,
                                                        String url,
                                                        byte[] file,
                                                        byte[] thumbnail);

    Observable<ArrayList<ChatMessage>> getMessages(String chatRoomId);

    Single<Profile> getProfile(String userId);

    Single<Map<String, Profile>> getProfiles(ArrayList<String> userIds, ContactInteractor contactInteractor);

    Single<Integer> getUnreadCount(ChatRoom chatRoom);

    Single<String> getDeviceToken();

    Single<Integer> sendChatMessage(ChatRoom currentRoom, ChatMessage message);

    Single<ArrayList<ChatRoom>> getRecentChatRooms(int i, long l, ContactInteractor contactInteractor);

    Single<ChatRoom> saveChatRoom(ChatRoom chatRoom);

    Single<ChatRoom> uploadChatRoomPhoto(ChatRoom chatRoom, File newFile);

    Single<ChatRoom> addMembers(ChatRoom chatRoom, ArrayList<String> userIds, ContactInteractor contactInteractor);

    void markRead(String chatRoomId);

    Observable<Set<String>> getBlockedUsers(String userHash);

    Observable<SMSResponse> requestVerification(String phone, String isoCode);

    Single<Profile> saveProfile(Profile profile);

    Single<Profile> uploadProfilePhoto(Profile profile, File profilePhotoFile);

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
