package com.selmeno.chatapp.firebase.data;

import android.util.Log;

import com.google.android.gms.tasks.f;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.d;
import com.google.firebase.auth.h;
import com.google.firebase.auth.i;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c;
import com.google.firebase.database.e;
import com.google.firebase.database.j;
import com.google.firebase.database.k;
import com.google.firebase.database.n;
import com.google.firebase.storage.g;
import com.selmeno.chatapp.network.ApiServiceFactory;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.NotifyBody;
import com.selmeno.chatapp.model.beans.NotifyGroupBody;
import com.selmeno.chatapp.model.beans.Presence;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.beans.SMSResponse;
import com.selmeno.chatapp.model.beans.Trio;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;

import io.reactivex.f_2;
import io.reactivex.g_2;
import io.reactivex.h_2;
import io.reactivex.l;
import io.reactivex.m;
import io.reactivex.o;
import io.reactivex.p;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.selmeno.json.JSONException;
import org.selmeno.json.JSONObject;

/**
 * Implements ChatAppApi against the remote database and file storage, exposing each call as a
 * reactive stream. The resend token from the last verification request is kept across calls.
 */
public class FirebaseChatAppApi implements ChatAppApi {
    private i.a_2 resendToken;
    private boolean logErrors = false;

    public FirebaseChatAppApi(boolean logErrors) {
        this.logErrors = logErrors;
    }

    /**
     * Builds an order-independent key for a two-person room, so both members derive the same id.
     * For example, "+2" and "+1" both give "+1+2".
     */
    private static String concatSorted(String a, String b) {
        String[] arr = new String[]{a, b};
        Arrays.sort(arr);
        return arr[0] + arr[1];
    }

    /**
     * Returns the last element by walking the whole iterable. The iterable must not be empty,
     * because the first next() has no hasNext() guard; callers check the child count first.
     */
    private static <T> T lastOf(Iterable<T> items) {
        Iterator<T> it = items.iterator();
        T result = it.next();
        while (it.hasNext()) {
            result = it.next();
        }
        return result;
    }

    @Override
    public String getAuthToken() {
        d firebaseUser = FirebaseAuth.getInstance().a();
        // Returns an empty string rather than null when nobody is signed in. Callers such as
        // markRead test for isEmpty().
        return firebaseUser == null ? "" : firebaseUser.a();
    }

    @Override
    public String getUserId() {
        d firebaseUser = FirebaseAuth.getInstance().a();
        return firebaseUser == null ? "" : firebaseUser.e();
    }

    @Override
    public f_2<SMSResponse> requestVerification(String countryCode, String number) {
        // Completes with no value when the credential is verified without a code being typed.
        // Emits an SMSResponse when a code was sent, or an error when verification fails.
        return f_2.a((h_2<SMSResponse>) emitter -> {
            i.b_2 callback = new i.b_2() {
                @Override
                public void a(h credential) {
                    FirebaseAuth.getInstance().a(credential)
                            .a(task -> emitResult(emitter, task));
                }

                private void emitResult(g_2<SMSResponse> emitter, com.google.android.gms.tasks.d task) {
                    if (task.b()) {
                        emitter.r_();
                    } else {
                        emitter.a(task.d());
                    }
                }

                @Override
                public void a(FirebaseException e) {
                    emitter.a(e);
                    if (logErrors) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void a(String verificationId,
                                       i.a_2 token) {
                    // The token is kept so that the next request for a number re-sends the code
                    // instead of starting a fresh verification.
                    resendToken = token;
                    SMSResponse response = new SMSResponse();
                    response.setVerificationId(verificationId);
                    emitter.a(response);
                    super.a(verificationId, token);

                }
            };
            // Both branches use a 60-second timeout. The only difference is whether the saved
            // resend token is passed.
            if (resendToken == null) {
                i.a().a(countryCode + number, 60,
                        TimeUnit.SECONDS, f.a, callback);
            } else {
                i.a().a(countryCode + number, 60,
                        TimeUnit.SECONDS, f.a, callback, resendToken);
            }
        });
    }

    @Override
    public l<?> removeMember(String verificationId, String code) {
        // Signs in with the verification id and the typed code. On success it emits a placeholder
        // object, because callers only need the success signal.
        return l.a((o<Object>) emitter -> {
            final h credential = i.a(verificationId, code);
            FirebaseAuth.getInstance().a(credential)
                    .a(task -> notifyTaskResult(emitter, task));
        });
    }

    private void notifyTaskResult(m emitter, com.google.android.gms.tasks.d task) {
        if (task.b()) {
            emitter.a(new Object());
        } else {
            emitter.a(task.d());
        }
    }

    @Override
    public l<Profile> getProfile(String number) {
        // A missing profile node is reported as ProfileNullException, not as an empty value.
        // Callers such as getProfiles and resolveChatRoomName rely on that error to fall back to
        // contact names.
        return l.a((o<Profile>) emitter -> e.a()
                .b()
                .a("profiles")
                .a(number)
                .b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 snapshot) {
                        if (snapshot.a() == null) {
                            emitter.a(new ChatAppApi.ProfileNullException("Data was null"));
                        } else {
                            emitter.a(snapshot.a(Profile.class));
                        }
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        emitter.a(databaseError.b());
                    }
                }));
    }

    @Override
    public l<String> getDeviceToken() {
        return l.a((o<String>) emitter -> {
            final FirebaseAuth instance = FirebaseAuth.getInstance();
            // The listener may fire more than once. It is removed when the subscriber disposes, so
            // no listener outlives the subscription.
            final FirebaseAuth.a_2 authStateListener = auth -> {
                final d user = auth.a();
                if (user == null) {
                    emitter.a(new NullPointerException("Null user"));
                } else {
                    emitter.a(user.a());
                }
            };
            instance.a(authStateListener);
            emitter.a(() -> instance.b(authStateListener));
        });
    }

    @Override
    public l<Profile> saveProfile(Profile profile) {
        return l.a((o<Profile>) emitter -> {
            final c dbRef = e.a().b();
            Map<String, Object> map = new HashMap<>();
            // The profile is stored under the signed-in user's token. It therefore overwrites the
            // previous profile for that user.
            map.put("/profiles/" + getAuthToken(), profile);
            dbRef.a(map, (databaseError, databaseReference) -> {
                if (databaseError == null) {
                    emitter.a(profile);
                } else {
                    emitter.a(databaseError.b());
                }
            });
        });
    }

    @Override
    public l<Profile> uploadProfilePhoto(Profile profile, File file) {
        return l.a((o<Profile>) emitter -> {
            // Without a usable file, the profile passes through unchanged so the chain can
            // continue to saveProfile.
            if (file == null || !file.exists()) {
                emitter.a(profile);
            } else {
                final String uid = getAuthToken();
                final g ref = com.google.firebase.storage.c
                        .a()
                        .c()
                        .a("images/profile" + uid + ".jpg");
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                // The whole file is read into memory. The length is cast to int, so this assumes
                // images far below 2 GB.
                byte[] imageBytes = new byte[(int) raf.length()];
                raf.readFully(imageBytes);
                ref.a(imageBytes)
                        .b(task -> {
                            if (task.b()) {
                                //noinspection ConstantConditions
                                profile.setUrl(task.c().e().toString());
                                emitter.a(profile);
                            } else {
                                if (logErrors) {
                                    task.d().printStackTrace();
                                }
                                emitter.a(task.d());
                            }
                        });
            }
        });
    }

    @Override
    public l<ChatRoom> addMembers(ChatRoom chatRoom, ArrayList<String> removedMembers,
                                  ContactInteractor contactInteractor) {
        return l.a((o<ChatRoom>) emitter -> {
            final c dbRef = e.a().b();
            // A room with exactly two numbers is a direct chat. Its id comes from the sorted pair
            // of numbers, which makes it the same for both sides. Other new rooms get a generated
            // child key, and existing rooms keep their id.
            final boolean singleMessage = chatRoom.getNumbers().size() ==
                    2;
            final String key = chatRoom.getId() == null ? (singleMessage ?
                    concatSorted(
                    chatRoom.getNumbersArray().get(0),
                    chatRoom.getNumbersArray().get(1)) : // create a key
                    dbRef.a("chatRooms")
                            .a()
                            .e()) :
                    chatRoom.getId();
            // The id is set on the room before writing, so the stored room and the emitted room
            // carry the same key.
            chatRoom.setId(key);
            if(singleMessage){
                // For direct chats, the existing room is looked up first. It is only written when
                // that lookup fails, for example because the room does not exist yet.
                resolveChatRoomName(key, contactInteractor)
                        .a((io.reactivex.c.b_2<ChatRoom, Throwable>) (room, throwable) -> retryChatRoomSave(emitter, key, chatRoom, removedMembers, room, throwable));
            }else{
                writeChatRoom(key, chatRoom, removedMembers)
                        .a((io.reactivex.c.b_2<ChatRoom, Throwable>) (room, throwable) -> deliverRoom(emitter, room, throwable));
            }
        });
    }

    /**
     * A successful lookup returns the stored room with its resolved name, and the passed-in room
     * is not written. Any lookup error falls through to a fresh write.
     */
    private void retryChatRoomSave(m emitter, String key, ChatRoom chatRoom, ArrayList<String> removedMembers, ChatRoom room, Throwable throwable) throws Exception {
        if(throwable == null){
            emitter.a(room);
        }else{
            writeChatRoom(key, chatRoom, removedMembers)
                    .a((io.reactivex.c.b_2<ChatRoom, Throwable>) (room1, throwable1) -> deliverRetriedRoom(emitter, room1, throwable1));
        }
    }

    private void deliverRetriedRoom(m emitter, ChatRoom room1, Throwable throwable1) throws Exception {
        if (throwable1 == null){
            emitter.a(room1);
        }else{
            emitter.a(throwable1);
            if(logErrors){
                throwable1.printStackTrace();
            }
        }
    }

    private void deliverRoom(m emitter, ChatRoom room, Throwable throwable) throws Exception {
        if(throwable == null){
            emitter.a(room);
        }else{
            emitter.a(throwable);
            if(logErrors){
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Writes the room together with a membership marker under each member's number, all in one map
     * update. Removed members get null under the same path, which deletes their marker.
     */
    private l<ChatRoom> writeChatRoom(String key, ChatRoom chatRoom, ArrayList<String> removedMembers) {
        return l.a((o<ChatRoom>) emitter -> {
            final c dbRef = e.a().b();
            final Map<String, Object> map = new HashMap<>();

            map.put("/chatRooms/" + key, chatRoom);
            for (String number : chatRoom.getNumbersArray()) {
                map.put("/numbers/" + number + "/chatRooms/" + key, k.a);
            }
            // Removals are added after the additions. If a number appears in both lists, its
            // marker is deleted.
            if (removedMembers != null) {
                for (String number :
                        removedMembers) {
                    map.put("/numbers/" + number + "/chatRooms/" + key, null);
                }
            }
            // A write that throws synchronously, for example because a value cannot be serialized,
            // is reported through the emitter instead of escaping the subscription.
            try {
                dbRef.a(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.a(chatRoom);
                    } else {
                        emitter.a(databaseError.b());
                    }
                });
            } catch (Exception e) {
                emitter.a(e);
            }
        });
    }

    @Override
    public l<ChatRoom> uploadChatRoomPhoto(ChatRoom chatRoom, File file) {
        return l.a((o<ChatRoom>) emitter -> {
            if (file == null || !file.exists()) {
                emitter.a(chatRoom);
            } else {
                // Each upload gets a random UUID name, so a new photo never overwrites an earlier
                // room photo.
                final g ref = com.google.firebase.storage.c
                        .a().c()
                        .a("chatRooms/" + "chat" + UUID.randomUUID() + ".jpg");
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                byte[] imageBytes = new byte[(int) raf.length()];
                raf.readFully(imageBytes);
                ref.a(imageBytes).b(task -> {
                    if (task.b()) {
                        //noinspection ConstantConditions
                        chatRoom.setUrl(task.c().e().toString());
                        emitter.a(chatRoom);
                    } else {
                        emitter.a(task.d());
                        if (logErrors) {
                            task.d().printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public l<ChatRoom> saveChatRoom(ChatRoom room) {
        return l.a((o<ChatRoom>) emitter -> {
            final c dbRef = e.a().b();
            final String key = room.getId();
            final Map<String, Object> map = new HashMap<>();
            // Only the numbers child of the room is replaced, so the room's other fields are kept.
            // Each current member also gets a membership marker, but markers of members who left
            // are not cleared here.
            map.put("/chatRooms/" + key + "/numbers", room.getNumbers());
            for (String number :
                    room.getNumbersArray()) {
                map.put("/numbers/" + number + "/chatRooms/" + key, k.a);
            }

            try {
                dbRef.a(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.a(room);
                    } else {
                        emitter.a(databaseError.b());
                    }
                });
            } catch (Exception e) {
                emitter.a(e);
            }
        });
    }

    @Override
    public l<ArrayList<ChatRoom>> getRecentChatRooms(int pageSize, long startDate,
                                                     ContactInteractor contactInteractor) {
        return queryRecentChatRooms(pageSize, startDate, false, contactInteractor);
    }

    private l<ArrayList<ChatRoom>> queryRecentChatRooms(int pageSize,
                                                        long startDate, boolean isInvite,
                                                        ContactInteractor contactInteractor) {
        // Reads the signed-in user's room markers ordered by value, starting one below startDate
        // so a marker equal to startDate is included, limited to pageSize entries.
        return l.a((o<ArrayList<ChatRoom>>) emitter -> e.a()
                .b()
                .a("numbers")
                .a(getAuthToken())
                .a("chatRooms")
                .f()
                .b(startDate - 1)
                .a(pageSize)
                .b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 snapshot) {
                        ArrayList<ChatRoom> rooms = new ArrayList<>();
                        // Holds the number of rooms still expected. It is an array so the
                        // callbacks can lower it when invite rooms are skipped.
                        final long[] totalChildren = {snapshot.b()};
                        // With no children the empty list is emitted at once. Otherwise the list
                        // is emitted only when the collected count reaches the expected count.
                        if (totalChildren[0] == 0) {
                            emitter.a(rooms);
                        }
                        for (com.google.firebase.database.a_2 child : snapshot.e()) {
                            //get rooms without names
                            if(isPhoneNumberRoom(child.d())){
                                resolveChatRoomName(child.d(), contactInteractor)
                                        .a(
                                                room -> addResolvedRoom(isInvite, totalChildren, rooms, emitter, child, room),
                                                emitter::a);
                            }else{
                                fetchChatRoom(child.d())
                                        .a(
                                                room -> addFetchedRoom(isInvite, totalChildren, rooms, emitter, child, room),
                                                emitter::a);
                            }
                        }

                    }

                    private void addResolvedRoom(boolean isInvite, long[] totalChildren, ArrayList<ChatRoom> rooms, m emitter, com.google.firebase.database.a_2 child, ChatRoom room) throws Exception {
                        // When listing invites, rooms not invited by the current user are dropped
                        // by lowering the expected count. The list can then complete once the
                        // remaining rooms arrive.
                        if(isInvite && !getAuthToken().equals(room.getInviter())){
                            totalChildren[0] -= 1;
                            if(rooms.size() == totalChildren[0]){
                                Collections.sort(rooms);
                                emitter.a(rooms);
                            }
                        }else{
                            // The marker value under the user's node becomes the room timestamp,
                            // and the rooms are sorted by ChatRoom's natural order before
                            // emitting.
                            room.setTimeStamp(child.a(Long.class));
                            rooms.add(room);
                            if(rooms.size() == totalChildren[0]){
                                Collections.sort(rooms);
                                emitter.a(rooms);
                            }
                        }
                    }

                    private void addFetchedRoom(boolean isInvite, long[] totalChildren, ArrayList<ChatRoom> rooms, m emitter, com.google.firebase.database.a_2 child, ChatRoom room) throws Exception {
                        if (isInvite && !getAuthToken().equals(room.getInviter())) {
                            totalChildren[0] -= 1;
                            if (rooms.size() == totalChildren[0]) {
                                Collections.sort(rooms);
                                emitter.a(rooms);
                            }
                        } else {
                            room.setTimeStamp(child.a(Long.class));
                            rooms.add(room);
                            if (rooms.size() == totalChildren[0]) {
                                Collections.sort(rooms);
                                emitter.a(rooms);
                            }
                        }
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        emitter.a(databaseError.b());
                        if (logErrors) {
                            databaseError.b().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Matches keys built by concatSorted: they begin with "+" and contain the signed-in user's
     * token.
     */
    private boolean isPhoneNumberRoom(String key) {
        return key.startsWith("+") &&
                key.contains(
                        getAuthToken());
    }

    private l<ChatRoom> fetchChatRoom(String key){
        return l.a((o<ChatRoom>) emitter -> e.a()
                .b()
                .a("chatRooms")
                .a(key)
                .b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 snapshot) {
                        emitter.a(snapshot.a(ChatRoom.class));
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        emitter.a(databaseError.b());
                        if (logErrors) {
                            databaseError.b().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Loads a room and names it after the first member other than the signed-in user. It uses the
     * profile name, then the profile number, then the contact name, then the raw number. It
     * returns after that first member, so only one name is resolved.
     */
    private l<ChatRoom> resolveChatRoomName(String key, ContactInteractor contactInteractor) {
        return l.a((o<ChatRoom>) emitter -> e.a()
                .b()
                .a("chatRooms")
                .a(key)
                .b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 snapshot) {
                        // A missing room is reported as an error. addMembers treats that as a cue
                        // to write the room.
                        if (snapshot == null || snapshot.a() == null) {
                            emitter.a(new NullPointerException());
                        } else {
                            final ChatRoom chatRoom = snapshot.a(ChatRoom.class);
                            for (String s :
                                    chatRoom.getNumbersArray()) {
                                if (!s.equals(getAuthToken())) {
                                    getProfile(s)
                                            .a((io.reactivex.c.b_2<Profile, Throwable>) (profile, throwable) -> {
                                                if (throwable == null) {
                                                    chatRoom.setUrl(profile.getUrl());
                                                    if(profile.getName() == null){
                                                        chatRoom.setName(profile.getNumber());
                                                    }else {
                                                        chatRoom.setName(profile.getName());
                                                    }
                                                    emitter.a(chatRoom);
                                                } else {
                                                    contactInteractor.getContactName(s)
                                                            .b(io.reactivex.h.a_2.a())
                                                            .a(
                                                                    io.reactivex.a.b.a_2.a())
                                                            .a((io.reactivex.c.b_2<String, Throwable>) (s1, throwable1) -> {
                                                                if (throwable1 == null) {
                                                                    // An empty contact name falls back to the number, so
                                                                    // the room name is never blank.
                                                                    if(!s1.isEmpty()) {
                                                                        chatRoom.setName(s1);
                                                                    }else{
                                                                        chatRoom.setName(s);
                                                                    }
                                                                } else {
                                                                    chatRoom.setName(s);
                                                                    throwable.printStackTrace();
                                                                }
                                                                emitter
                                                                        .a(chatRoom);
                                                            });
                                                }
                                            });
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        emitter.a(databaseError.b());
                        if (logErrors) {
                            databaseError.b().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Returns the time the user last read a conversation, or 0 when none is stored. With 0, every
     * message counts as unread.
     */
    private l<Long> getReadTime(String key) {
        return l.a((o<Long>) emitter -> e.a()
                .b()
                .a("numbers")
                .a(getAuthToken())
                .a("readTimes")
                .a(key)
                .b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 snapshot) {
                        final Object value = snapshot.a();
                        if (value == null) {
                            emitter.a((long) 0);
                        } else {
                            emitter.a((Long) value);
                        }
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        emitter.a(databaseError.b());
                        if (logErrors) {
                            databaseError.b().printStackTrace();
                        }
                    }
                }));
    }

    @Override
    public f_2<Trio<Integer, Long, String>> getUnreadCounts(String[] values) {
        // Emits one Trio per conversation and again on each change: the index into values, the
        // number of messages created at or after the read time, and the last such message's text.
        // The index lets callers match results to their input order.
        return f_2.a((h_2<Trio<Integer, Long, String>>) emitter -> {
            final Map<j, n> map = new HashMap<>();
            for (int i = 0; i < values.length; i++) {
                final int finalI = i;
                getReadTime(values[i])
                        .a((io.reactivex.c.f<Long>) aLong -> {
                            j ref = e.a()
                                    .b()
                                    .a(
                                            "messages")
                                    .a(values[finalI])
                                    .b("createdAt")
                                    .a(aLong);
                            n listener = new n() {
                                @Override
                                public void a(com.google.firebase.database.a_2 snapshot) {
                                    final String lastMessage;
                                    // With no unread messages the text is empty. This guard also
                                    // keeps lastOf from being called on an empty list.
                                    if (snapshot.b() > 0) {
                                        com.google.firebase.database.a_2 last =
                                                lastOf(snapshot.e());
                                        lastMessage = last.a(ChatMessage.class).getText();
                                    } else {
                                        lastMessage = "";
                                    }
                                    emitter.a(
                                            new Trio<>(finalI,
                                                    snapshot.b(), lastMessage));
                                }

                                @Override
                                public void a(b_2 databaseError) {
                                    if (logErrors) {
                                        databaseError.b().printStackTrace();
                                    }
                                }
                            };
                            ref.a(listener);
                            // Listeners are recorded so they can all be detached when the
                            // subscriber disposes.
                            map.put(ref, listener);
                        });
            }
            emitter.a(() -> {
                for (j ref : map.keySet()) {
                    ref.c(map.get(ref));
                }
                map.clear();
            });

        });
    }

    @Override
    public f_2<Presence> getPresence(ArrayList<String> profiles) {
        // Emits a Presence per profile whenever its presence node changes. A missing node or a
        // cancelled listener both count as offline.
        return f_2.a((h_2<Presence>) emitter -> {
            final e instance = e.a();
            final Map<c, n> map = new HashMap<>();
            for (int i = 0; i < profiles.size(); i++) {
                final c ref = instance.a(
                        "presence/" + profiles.get(i));
                final int finalI = i;
                n listener = new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 dataSnapshot) {
                        Presence presence = new Presence();
                        presence.setId(profiles.get(finalI));
                        if (dataSnapshot.a() == null) {
                            presence.setPresence(false);
                            emitter.a(presence);
                        } else {
                            presence.setPresence(true);
                            emitter.a(presence);
                        }
                    }

                    @Override
                    public void a(b_2 databaseError) {
                        Presence presence = new Presence();
                        presence.setId(profiles.get(finalI));
                        presence.setPresence(false);
                        emitter.a(presence);
                    }
                };
                ref.a(listener);
                map.put(ref, listener);
            }
            emitter.a(() -> {
                for (j ref : map.keySet()) {
                    ref.c(map.get(ref));
                }
                map.clear();
            });
        });
    }

    @Override
    public f_2<Set<String>> getBlockedUsers(String convId) {
        return f_2.a((h_2<Set<String>>) emitter -> {
            // Emits the set of child keys under typing/convId on each change. The set is empty
            // when the node does not exist.
            final c ref = e.a().b().a("typing")
                    .a(convId);
            n listener = new n() {
                @Override
                public void a(com.google.firebase.database.a_2 snapshot) {
                    Set<String> set = new HashSet<>();
                    if (snapshot.a() != null) {
                        for (com.google.firebase.database.a_2 child : snapshot.e()) {
                            set.add(child.d());
                        }
                    }
                    emitter.a(set);
                }

                @Override
                public void a(b_2 databaseError) {
                    emitter.a(databaseError.b());
                    if (logErrors) {
                        databaseError.b().printStackTrace();
                    }
                }
            };
            ref.a(listener);
            emitter.a(() -> ref.c(listener));
        });
    }

    @Override
    public l<Map<String, Profile>> getProfiles(ArrayList<String> numbers, ContactInteractor contactInteractor) {
        // Completes once the map holds an entry for every requested number. Entries from profiles
        // are keyed by the profile's own number, and fallbacks by the requested number. If numbers
        // contains duplicates, the map never reaches the requested size and nothing is emitted.
        return l.a((o<Map<String, Profile>>) emitter -> {
            final Map<String, Profile> profileMap = new android.support.v4.f.a_2<>();
            for (String number : numbers) {
                getProfile(number).a(profile -> {
                    profileMap.put(profile.getNumber(), profile);
                    if (profileMap.size() == numbers.size()) {
                        emitter.a(profileMap);
                    }
                }, throwable -> {
                    contactInteractor.getContactName(number)
                            .a((io.reactivex.c.b_2<String, Throwable>) (s, throwable1) -> {
                                if(throwable1 == null){
                                    // A profile that cannot be loaded is replaced by a local one
                                    // built from the contact name. If the contact lookup fails
                                    // too, the number is used as the name.
                                    profileMap.put(number,  new Profile(s, number));
                                }else{
                                    profileMap.put(number, new Profile(number, number));
                                }
                                if (profileMap.size() == numbers.size()) {
                                    emitter.a(profileMap);
                                }
                            });
                });
            }
        });
    }

    @Override
    public l<?> removeMessage(String convId, long time) {
        return l.a((o<Object>) emitter -> {
            final c dbref = e.a()
                    .b();
            final Map<String, Object> map = new HashMap<>();
            // Stores the given time as the user's read time for the conversation. getReadTime and
            // the unread counts are measured from this value.
            map.put("/numbers/" + getAuthToken() + "/readTimes/" + convId, time);
            dbref.a(map, (databaseError, databaseReference) -> {
                if(databaseError == null) {
                    emitter.a(1);
                }else{
                    emitter.a(databaseError.b());
                    if(logErrors){
                        databaseError.b().printStackTrace();
                    }
                }
            });
        });
    }

    @Override
    public void setPresence(boolean isTyping, String convId, String number) {
        final c dbref = e.a().b();
        // the result of the write is not used
        if (isTyping) {
            // Typing state is a child per number under typing/convId: true while typing, and
            // removed when the user stops.
            dbref.a("typing").a(convId).a(number).a(true)
                    .a(task -> {
                    });
        } else {
            dbref.a("typing").a(convId).a(number).b()
                    .a(task -> {
                    });
        }
    }

    @Override
    public f_2<ArrayList<ChatMessage>> getMessages(String key) {
        return f_2.a((h_2<ArrayList<ChatMessage>>) emitter -> {
            final c ref = e.a().b().a(
                    "messages").a(key);
            n listener = new n() {
                @Override
                public void a(com.google.firebase.database.a_2 snapshot) {
                    ArrayList<ChatMessage> messages = new ArrayList<>();
                    for (com.google.firebase.database.a_2 child : snapshot.e()) {
                        messages.add(child.a(ChatMessage.class));
                    }
                    // Messages are reversed after reading, so the last child in stored order comes
                    // first.
                    Collections.reverse(messages);
                    emitter.a(messages);
                }

                @Override
                public void a(b_2 databaseError) {
                    emitter.a(databaseError.b());
                    if (logErrors) {
                        databaseError.b().printStackTrace();
                    }
                }
            };
            ref.a(listener);
            emitter.a(() -> ref.c(listener));
        });
    }

    @Override
    public l<Integer> getUnreadCount(ChatRoom concat) {
        return l.a((o<Integer>) emitter -> {
            c root = e.a().b();
            final Map<String, Object> map = new HashMap<>(); //remove chatroom
            // Only the room node is deleted here. Membership markers under numbers are left as
            // they are.
            map.put("/chatRooms/" + concat.getId(), null); // set to null so it's deleted
            root.a(map, (databaseError, databaseReference) -> {
                if(databaseError == null) {
                    emitter.a(1);
                }else{
                    emitter.a(databaseError.b());
                    if(logErrors){
                        databaseError.b().printStackTrace();
                    }
                }
            });
        });
    }

    @Override
    public l<Integer> sendChatMessage(final ChatRoom room, final ChatMessage message) {
        return l.a((o<Integer>) emitter -> {
            final c rootRef = e.a().b();
            String key;
            // An existing id is reused, so resending the same message overwrites its earlier copy
            // instead of duplicating it.
            if(message.getId() == null || message.getId().isEmpty()) {
                key = rootRef.a(
                        "messages").a(room.getId()).a()
                        .e();
                message.setId(key);
            }else{
                key = message.getId();
            }

            final Map<String, Object> map = new android.support.v4.f.a_2<>();
            map.put("/messages/" + room.getId() + "/" + key, message.toMap(k.a));
            rootRef.a(map)
                    .a(task -> {
                        if (task.b()) {
                            notifyRoomMembers(room,
                                    message.getUri() == null ? message.getText() : "Sent a file");
                            emitter.a(1);
                            return;
                        } else {
                            emitter.a(task.d());
                            if (logErrors) {
                                task.d().printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * Notifies every other member that has a non-empty notification token. All notification bodies
     * are collected into one group request, and nothing is sent if the sender's profile cannot be
     * loaded.
     */
    private void notifyRoomMembers(ChatRoom room, final String text) {
        final ApiServiceFactory.ChatApiService service = ApiServiceFactory.createService(false);
        final String authToken = getAuthToken();
        final com.google.gson.e gson = new com.google.gson.e();
        getProfile(authToken)
                .a((io.reactivex.c.f<Profile>) profile -> f_2.a(room.getNumbersArray())
                        .a((io.reactivex.c.i<String>) s -> !authToken.equals(s))
                        .a((io.reactivex.c.g<String, p<String>>) this::getNotificationToken)
                        .a((io.reactivex.c.i<String>) s -> !s.isEmpty())
                        .a(
                                (io.reactivex.c.g<String, p<NotifyBody>>) s -> createNotificationBody(room, text, profile, gson, s))
                        .h()
                        .a((io.reactivex.c.f<List<NotifyBody>>) bodies ->
                                sendGroupNotification(service, bodies)));
    }

    private void sendGroupNotification(ApiServiceFactory.ChatApiService service, List<NotifyBody> bodies) throws Exception {
        final NotifyBody[] notifyBodies = new NotifyBody[bodies.size()];
        NotifyGroupBody body = new NotifyGroupBody();
        body.setChildren(bodies.toArray(notifyBodies));
        service.notifyGroup(body)
                .b(io.reactivex.h.a_2.a())
                .a(notifyGroupResponse -> Log.d("ContentValues", "group notification sent"),
                        error -> Log.e("ContentValues", error.getMessage()));
    }

    /**
     * The data payload carries the room serialized as JSON, so the receiving side can open the
     * room from the notification.
     */
    private p<NotifyBody> createNotificationBody(ChatRoom room, String text, Profile profile, com.google.gson.e gson, String s) {
        return l.a((o<NotifyBody>) emitter -> {
            NotifyBody body = new NotifyBody();
            body.setTo(s);
            JSONObject data = new JSONObject();
            try {
                data.put("type", "chat");
                data.put("object", gson.a(room));
                data.put("uid", profile.getNumber());
                data.put("title", profile.getName());
                data.put("body", text);
            } catch (JSONException e) {
                e.printStackTrace();
                emitter.a(e);
            }
            body.setData(data);
            emitter.a(body);
        });
    }

    private l<String> getNotificationToken(String friendNumber) {
        return l.a((o<String>) emitter ->
                e.a()
                        .b()
                        .a("numbers")
                        .a(friendNumber)
                        .a("nToken")
                        .b(new n() {
                            @Override
                            public void a(com.google.firebase.database.a_2 snapshot) {
                                if (snapshot.a() != null) {
                                    emitter.a(snapshot.a(String.class));
                                } else {
                                    // A member without a stored token yields an empty string,
                                    // which notifyRoomMembers filters out.
                                    emitter.a("");
                                }
                            }

                            @Override
                            public void a(b_2 databaseError) {
                                DatabaseException e = databaseError.b();
                                e.printStackTrace();
                                emitter.a(e);
                            }
                        }));
    }

    @Override
    public f_2<Trio<Integer, ChatMessage, byte[]>> sendMessage(String extension, ChatMessage chatMessage, String key, byte[] bytes, byte[] thumbnailBytes) {
        return f_2.a((h_2<Trio<Integer, ChatMessage, byte[]>>) emitter -> {
            final Trio<Integer, ChatMessage, byte[]> trio = new Trio<>();
            // Without bytes, the message is emitted once with first set to -1000 and the stream
            // completes. -1000 marks a finished result, as opposed to a progress percentage.
            if (bytes == null) {
                trio.first = -1000;
                trio.second = chatMessage;
                emitter.a(trio);
                emitter.r_();
                return;
            }
            // One UUID names both the file and its thumbnail under chats/key, so the two are
            // uploaded side by side.
            final String uuid = String.valueOf(UUID.randomUUID());
            final String filename = uuid + "." + extension;
            if (thumbnailBytes != null) {
                com.google.firebase.storage.c.a()
                        .c()
                        .a(
                                "chats/" + key + "/" + uuid + ".jpg")
                        .a(thumbnailBytes)
                        .b(task -> {
                            if (task.b() || task.d() == null) {
                                //noinspection ConstantConditions
                                chatMessage.setThumbUri(task.c().e().toString());
                            } else {
                                task.d().printStackTrace();
                            }
                        });
            }
            final com.google.firebase.storage.i uploadTask = com.google.firebase.storage.c
                    .a()
                    .c()
                    .a(
                            "chats/" + key + "/" + filename)
                    .a(bytes);
            chatMessage.setFileName(filename);
            uploadTask.b(task -> {
                if (task.b()) {
                    //noinspection ConstantConditions
                    chatMessage.setUri(task.c().e().toString());
                    // Without a separate thumbnail, the file's own URL serves as the thumbnail.
                    if (thumbnailBytes == null) {
                        chatMessage.setThumbUri(chatMessage.getUri());
                    }
                    // The finished result carries -1000 in first, plus the message and the
                    // original bytes.
                    trio.first = -1000;
                    trio.second = chatMessage;
                    trio.third = bytes;
                    emitter.a(trio);
                    emitter.r_();
                } else {
                    emitter.a(task.d());
                }
            }).a((com.google.firebase.storage.e<com.google.firebase.storage.i.a_2>) taskSnapshot -> {
                final long bytesTransferred = taskSnapshot.b();
                final long totalByteCount = taskSnapshot.c();
                // Progress is a whole percentage. For example, 512 of 2048 bytes gives 25.
                trio.first = (int) ((100.0 * bytesTransferred) / (1.0 * totalByteCount));
                trio.second = chatMessage;
                emitter.a(trio);
            });
        });
    }

    @Override
    public void markRead(final String token) {
        final String authToken = getAuthToken();
        // Nothing is registered while no user is signed in.
        if (authToken.isEmpty()) {
            return;
        }
        // The uid-to-token mapping is written first. After that, the notification token is saved
        // and presence tracking starts.
        registerUidNumber()
                .a((io.reactivex.c.f<Object>) o -> {
                    saveNotificationToken(token)
                            .a((io.reactivex.c.f<String>) s -> {
                                System.out.println("nToken:saved");
                            });
                    final e database = e.a();
                    final c presenceRef = database.a("presence/" + authToken);
                    database.a(".info/connected").a(new n() {
                        @Override
                        public void a(com.google.firebase.database.a_2 snapshot) {
                            // Presence is set to true each time the connection is reported as up.
                            if (snapshot.a(Boolean.class)) {
                                presenceRef.a(true);
                                presenceRef.c().a();
                            }
                        }

                        @Override
                        public void a(b_2 databaseError) {
                            System.err.println(
                                    "Listener was cancelled at .info/connected");
                        }
                    });
                });
    }

    private l<?> registerUidNumber() {
        return l.a((o<Object>) emitter -> {
            final c dbRef = e.a().b();
            Map<String, Object> map = new HashMap<>();
            // Maps the account's user id to the token used as the number key elsewhere.
            map.put("/uidNumber/" + getUserId(), getAuthToken());
            try {
                dbRef.a(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.a(Boolean.TRUE);
                    } else {
                        emitter.a(databaseError.b());
                    }
                });
            } catch (Exception e) {
                emitter.a(e);
            }
        });
    }

    private l<String> saveNotificationToken(String token) {
        return l.a((o<String>) emitter -> {
            final c dbRef = e.a().b();
            Map<String, Object> map = new HashMap<>();
            // notifyRoomMembers reads this path to reach the user.
            map.put("/numbers/" + getAuthToken() + "/nToken", token);
            try {
                dbRef.a(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.a(token);
                    } else {
                        emitter.a(databaseError.b());
                    }
                });
            } catch (Exception e) {
                emitter.a(e);
            }
        });
    }
}
