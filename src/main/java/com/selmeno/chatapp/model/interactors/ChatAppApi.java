/*
 * Declares the chat back end's operations: room membership, messages, presence, unread counts,
 * profiles, typing and phone verification. Most calls return Single/Observable, so results
 * arrive through those types. getAuthToken, getUserId, setTyping and registerUser return their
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
    Single<?> signIn(String verificationId, String code);

    Single<?> setReadTime(String chatRoomId, long time);

    String getAuthToken();

    String getUserId();

    Observable<Presence> getPresence(ArrayList<String> numbers);

    void setTyping(boolean isTyping, String chatRoomId, String name);

    /**
     * Takes an array of ids; each result is a Trio of Integer, Long and String.
     */
    Observable<Trio<Integer, Long, String>> getUnreadCounts(String[] ids);

    /**
     * Takes the message together with an extension, file bytes and thumbnail bytes; results come back as
     * a Trio of Integer, ChatMessage and byte array.
     */
    Observable<Trio<Integer, ChatMessage, byte[]>> uploadFile(String chatRoomId,
                                                        ChatMessage message,
                                                        String extension,
                                                        byte[] file,
                                                        byte[] thumbnail);

    Observable<ArrayList<ChatMessage>> getMessages(String chatRoomId);

    Single<Profile> getProfile(String number);

    Single<Map<String, Profile>> getProfiles(ArrayList<String> numbers, ContactInteractor contactInteractor);

    Single<Integer> deleteChatRoom(ChatRoom chatRoom);

    Single<String> getSignedInNumber();

    Single<Integer> sendChatMessage(ChatRoom currentRoom, ChatMessage message);

    Single<ArrayList<ChatRoom>> getRecentChatRooms(int pageSize, long startDate, ContactInteractor contactInteractor);

    Single<ChatRoom> saveChatRoom(ChatRoom chatRoom);

    Single<ChatRoom> uploadChatRoomPhoto(ChatRoom chatRoom, File newFile);

    Single<ChatRoom> addMembers(ChatRoom chatRoom, ArrayList<String> removedNumbers, ContactInteractor contactInteractor);

    void registerUser(String notificationToken);

    Observable<Set<String>> getTypingNames(String chatRoomId);

    Observable<SMSResponse> requestVerification(String countryCode, String number);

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
