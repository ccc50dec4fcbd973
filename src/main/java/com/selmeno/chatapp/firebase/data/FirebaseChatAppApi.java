/*
 * Implements the app's chat backend on Firebase: phone sign-in, profiles, chat rooms, messages,
 * unread counts, presence, typing state, file uploads and push notifications. Each operation wraps
 * Realtime Database, Storage or Auth calls in an RxJava Single or Observable and forwards their
 * callbacks to the emitter. The streaming methods keep database listeners attached and detach them
 * through setCancellable when the subscriber disposes. The signed-in user's phone number, read
 * fresh from FirebaseAuth by getAuthToken, keys most paths: profiles/<number>, plus
 * numbers/<number>/chatRooms (timestamped room markers), /readTimes and /nToken. Writes that touch
 * several nodes go through a single updateChildren map so they land together. Sign-in through
 * requestVerification or signIn must come first, since without a user getAuthToken returns an
 * empty string.
 */
package com.selmeno.chatapp.firebase.data;

import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseChatAppApi implements ChatAppApi {
    /**
     * Resend token from the last onCodeSent. Once it is set, requestVerification passes it to
     * verifyPhoneNumber, so later code requests use the resend form of the call.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * When true, failures are also printed with printStackTrace. Errors reach the emitters either
     * way, and a few paths (token reads, JSON building, thumbnail uploads) print regardless of
     * this flag.
     */
    private boolean logErrors = false;
    // The presence listener of the last registerUser; a later call replaces it.
    private ValueEventListener connectedListener;

    public FirebaseChatAppApi(boolean logErrors) {
        this.logErrors = logErrors;
    }

    /**
     * Joins two strings in sorted order, so both argument orders give the same result: ("+2",
     * "+1") and ("+1", "+2") both yield "+1+2". addMembers relies on this to give a two-person
     * room one key, whichever member creates it.
     */
    private static String concatSorted(String a, String b) {
        String[] arr = new String[]{a, b};
        Arrays.sort(arr);
        return arr[0] + arr[1];
    }

    /**
     * Walks the whole iterable and returns its final element. The iterable must not be empty,
     * because next() on an empty iterator throws NoSuchElementException; getUnreadCounts calls it
     * only when the snapshot has children.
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
        // The value returned is the user's phone number, which this class uses as the user's key
        // in database and storage paths such as profiles/<number> and numbers/<number>.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Returns an empty string rather than null when nobody is signed in. Callers such as
        // registerUser test for isEmpty().
        return firebaseUser == null ? "" : firebaseUser.getPhoneNumber();
    }

    @Override
    public String getUserId() {
        // The Firebase uid, or an empty string when nobody is signed in. Within this class only
        // registerUidNumber uses it, to map the uid to the phone number.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return firebaseUser == null ? "" : firebaseUser.getUid();
    }

    @Override
    public Observable<SMSResponse> requestVerification(String countryCode, String number) {
        // Starts verification of countryCode + number with a 60-second timeout and callbacks on
        // the main thread. The stream emits one SMSResponse with the verification id when a code
        // is sent; the caller passes that id to signIn together with the typed code. If the device
        // verifies automatically, onVerificationCompleted signs in directly and the stream
        // completes without a signIn call.
        return Observable.create(emitter -> {
            PhoneAuthProvider.OnVerificationStateChangedCallbacks callback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    FirebaseAuth.getInstance().signInWithCredential(credential)
                            .addOnCompleteListener(task -> emitResult(emitter, task));
                }

                // Automatic sign-in is reported by onComplete rather than by a value, so
                // subscribers must treat completion as a successful sign-in.
                private void emitResult(ObservableEmitter<SMSResponse> emitter, com.google.android.gms.tasks.Task task) {
                    if (task.isSuccessful()) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(task.getException());
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    emitter.onError(e);
                    if (logErrors) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    // Kept on the instance so that the next requestVerification call, even on a
                    // new stream, can pass it and ask for a resend.
                    resendToken = token;
                    SMSResponse response = new SMSResponse();
                    response.setVerificationId(verificationId);
                    emitter.onNext(response);
                    super.onCodeSent(verificationId, token);

                }
            };
            // The phone number is the plain concatenation of the arguments, e.g. "+44" and "7000"
            // give "+447000". The first request has no token; after any code has been sent, later
            // requests reuse the stored token, which is not tied to a number.
            if (resendToken == null) {
                PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + number, 60,
                        TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, callback);
            } else {
                PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + number, 60,
                        TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, callback, resendToken);
            }
        });
    }

    /**
     * Builds a credential from the verification id in requestVerification's SMSResponse and the
     * user-entered code, then signs in. On success the Single carries a placeholder Object; on
     * failure it carries the task's exception.
     */
    @Override
    public Single<?> signIn(String verificationId, String code) {
        return Single.create(emitter -> {
            final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(task -> notifyTaskResult(emitter, task));
        });
    }

    private void notifyTaskResult(SingleEmitter emitter, com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            emitter.onSuccess(new Object());
        } else {
            emitter.onError(task.getException());
        }
    }

    /**
     * Reads profiles/<number> once. A missing node is reported as ProfileNullException instead of
     * a null Profile; getProfiles and resolveChatRoomName treat that error path as "no profile"
     * and fall back to contact names.
     */
    @Override
    public Single<Profile> getProfile(String number) {
        return Single.create(emitter -> FirebaseDatabase.getInstance()
                .getReference()
                .child("profiles")
                .child(number)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        if (snapshot.getValue() == null) {
                            emitter.onError(new ChatAppApi.ProfileNullException("Data was null"));
                        } else {
                            emitter.onSuccess(snapshot.getValue(Profile.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        emitter.onError(databaseError.toException());
                    }
                }));
    }

    /**
     * Waits for an auth-state callback and reports the current user's phone number, or an error
     * when nobody is signed in. Single.create runs the cancellable once onSuccess or onError is
     * called, so the listener is removed after the first answer, or earlier if the subscriber
     * disposes.
     */
    @Override
    public Single<String> getSignedInNumber() {
        return Single.create(emitter -> {
            final FirebaseAuth instance = FirebaseAuth.getInstance();
            final FirebaseAuth.AuthStateListener authStateListener = auth -> {
                final FirebaseUser user = auth.getCurrentUser();
                if (user == null) {
                    emitter.onError(new NullPointerException("Null user"));
                } else {
                    emitter.onSuccess(user.getPhoneNumber());
                }
            };
            instance.addAuthStateListener(authStateListener);
            emitter.setCancellable(() -> instance.removeAuthStateListener(authStateListener));
        });
    }

    /**
     * Writes the whole profile under the signed-in user's number, not under any number held in the
     * profile, and emits the same object once the write is acknowledged. For user "+1" the map
     * holds the single entry "/profiles/+1".
     */
    @Override
    public Single<Profile> saveProfile(Profile profile) {
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> map = new HashMap<>();
            map.put("/profiles/" + getAuthToken(), profile);
            dbRef.updateChildren(map, (databaseError, databaseReference) -> {
                if (databaseError == null) {
                    emitter.onSuccess(profile);
                } else {
                    emitter.onError(databaseError.toException());
                }
            });
        });
    }

    /**
     * A null or missing file leaves the profile as it is and succeeds at once. Otherwise the file
     * is read fully into memory and stored at images/profile<number>.jpg, a fixed path per user,
     * so a new photo replaces the old object. The download URL goes into the profile's url before
     * the profile is emitted; an IOException from the read is thrown inside the create block,
     * which RxJava delivers as onError.
     */
    @Override
    public Single<Profile> uploadProfilePhoto(Profile profile, File file) {
        return Single.create(emitter -> {
            if (file == null || !file.exists()) {
                emitter.onSuccess(profile);
            } else {
                final String uid = getAuthToken();
                final StorageReference ref = com.google.firebase.storage.FirebaseStorage
                        .getInstance()
                        .getReference()
                        .child("images/profile" + uid + ".jpg");
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                byte[] imageBytes = new byte[(int) raf.length()];
                try {
                    raf.readFully(imageBytes);
                } finally {
                    raf.close();
                }
                ref.putBytes(imageBytes)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                //noinspection ConstantConditions
                                profile.setUrl(task.getResult().getDownloadUrl().toString());
                                emitter.onSuccess(profile);
                            } else {
                                if (logErrors) {
                                    task.getException().printStackTrace();
                                }
                                emitter.onError(task.getException());
                            }
                        });
            }
        });
    }

    @Override
    public Single<ChatRoom> addMembers(ChatRoom chatRoom, ArrayList<String> removedMembers,
                                  ContactInteractor contactInteractor) {
        // Chooses the room key, then saves. A room that has an id keeps it. A new room with
        // exactly two numbers is a one-to-one chat and gets the sorted concatenation of the
        // numbers, e.g. "+2" and "+1" give "+1+2", so both people share one node. A new room of
        // any other size gets a fresh push key under chatRooms. The chosen key is written back
        // into chatRoom before either save path runs.
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            final boolean singleMessage = chatRoom.getId() == null && chatRoom.getNumbers().size() ==
                    2;
            final String key = chatRoom.getId() == null ? (singleMessage ?
                    concatSorted(
                    chatRoom.getNumbersArray().get(0),
                    chatRoom.getNumbersArray().get(1)) : // create a key
                    dbRef.child("chatRooms")
                            .push()
                            .getKey()) :
                    chatRoom.getId();
            chatRoom.setId(key);
            // A new one-to-one room may already exist because the other person created it.
            // resolveChatRoomName reads it, and if it is found, the stored room, named after the
            // other member, is returned without any write. Only when that read fails does
            // retryChatRoomSave write the caller's room.
            if(singleMessage){
                resolveChatRoomName(key, contactInteractor)
                        .subscribe((room, throwable) -> retryChatRoomSave(emitter, key, chatRoom, removedMembers, room, throwable));
            }else{
                writeChatRoom(key, chatRoom, removedMembers)
                        .subscribe((room, throwable) -> deliverRoom(emitter, room, throwable));
            }
        });
    }

    /**
     * Second step of a one-to-one save. A successful lookup ends the operation with the stored
     * room. Any lookup error, whatever its cause, falls through to writeChatRoom with the caller's
     * room and removedMembers.
     */
    private void retryChatRoomSave(SingleEmitter emitter, String key, ChatRoom chatRoom, ArrayList<String> removedMembers, ChatRoom room, Throwable throwable) throws Exception {
        if(throwable == null){
            emitter.onSuccess(room);
        }else{
            writeChatRoom(key, chatRoom, removedMembers)
                    .subscribe((room1, throwable1) -> deliverRetriedRoom(emitter, room1, throwable1));
        }
    }

    /**
     * Forwards the result of a write that followed a failed lookup to the outer emitter, and logs
     * a failure when logErrors is set.
     */
    private void deliverRetriedRoom(SingleEmitter emitter, ChatRoom room1, Throwable throwable1) throws Exception {
        if (throwable1 == null){
            emitter.onSuccess(room1);
        }else{
            emitter.onError(throwable1);
            if(logErrors){
                throwable1.printStackTrace();
            }
        }
    }

    /**
     * Same forwarding as deliverRetriedRoom, used for rooms written directly without a lookup.
     */
    private void deliverRoom(SingleEmitter emitter, ChatRoom room, Throwable throwable) throws Exception {
        if(throwable == null){
            emitter.onSuccess(room);
        }else{
            emitter.onError(throwable);
            if(logErrors){
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Builds one multi-path update: the full room at chatRooms/<key>, a server-timestamp marker at
     * numbers/<n>/chatRooms/<key> for each current member, and null at that marker path for each
     * removed member, which deletes it. The room and its markers change in a single updateChildren
     * call. The marker values are what queryRecentChatRooms orders and pages by.
     */
    private Single<ChatRoom> writeChatRoom(String key, ChatRoom chatRoom, ArrayList<String> removedMembers) {
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            final Map<String, Object> map = new HashMap<>();

            map.put("/chatRooms/" + key, chatRoom);
            for (String number : chatRoom.getNumbersArray()) {
                map.put("/numbers/" + number + "/chatRooms/" + key, ServerValue.TIMESTAMP);
            }
            if (removedMembers != null) {
                // Removed members are added after the current ones, so a number that appears in
                // both lists ends up with null in the map and its marker is deleted.
                for (String number :
                        removedMembers) {
                    map.put("/numbers/" + number + "/chatRooms/" + key, null);
                }
            }
            // Any exception thrown synchronously by updateChildren, before a callback can run, is
            // passed to the emitter as an error.
            try {
                dbRef.updateChildren(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.onSuccess(chatRoom);
                    } else {
                        emitter.onError(databaseError.toException());
                    }
                });
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public Single<ChatRoom> uploadChatRoomPhoto(ChatRoom chatRoom, File file) {
        return Single.create(emitter -> {
            if (file == null || !file.exists()) {
                emitter.onSuccess(chatRoom);
            } else {
                final StorageReference ref = com.google.firebase.storage.FirebaseStorage
                        .getInstance().getReference()
                        .child("chatRooms/" + "chat" + UUID.randomUUID() + ".jpg");
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                byte[] imageBytes = new byte[(int) raf.length()];
                try {
                    raf.readFully(imageBytes);
                } finally {
                    raf.close();
                }
                ref.putBytes(imageBytes).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        //noinspection ConstantConditions
                        chatRoom.setUrl(task.getResult().getDownloadUrl().toString());
                        emitter.onSuccess(chatRoom);
                    } else {
                        emitter.onError(task.getException());
                        if (logErrors) {
                            task.getException().printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public Single<ChatRoom> saveChatRoom(ChatRoom room) {
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            final String key = room.getId();
            final Map<String, Object> map = new HashMap<>();
            map.put("/chatRooms/" + key + "/numbers", room.getNumbers());
            for (String number :
                    room.getNumbersArray()) {
                map.put("/numbers/" + number + "/chatRooms/" + key, ServerValue.TIMESTAMP);
            }

            try {
                dbRef.updateChildren(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.onSuccess(room);
                    } else {
                        emitter.onError(databaseError.toException());
                    }
                });
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public Single<ArrayList<ChatRoom>> getRecentChatRooms(int pageSize, long startDate,
                                                     ContactInteractor contactInteractor) {
        return queryRecentChatRooms(pageSize, startDate, false, contactInteractor);
    }

    /**
     * Loads the room for each marker in parallel and collects the rooms into one list.
     * totalChildren is a one-element array so the callbacks can lower the expected count. With
     * isInvite set, rooms whose inviter is not the signed-in user are dropped, and the target
     * shrinks instead of the list growing. The sorted list is emitted once its size equals the
     * target: 3 markers with one dropped invite finish when the target is 2 and the other two
     * rooms are in. A single failed room lookup fails the whole page.
     */
    private Single<ArrayList<ChatRoom>> queryRecentChatRooms(int pageSize,
                                                        long startDate, boolean isInvite,
                                                        ContactInteractor contactInteractor) {
        // Reads the signed-in user's room markers ordered by value, ending one below startDate
        // so a marker equal to startDate is excluded, limited to the last pageSize entries.
        return Single.create(emitter -> FirebaseDatabase.getInstance()
                .getReference()
                .child("numbers")
                .child(getAuthToken())
                .child("chatRooms")
                .orderByValue()
                .endAt(startDate - 1)
                .limitToLast(pageSize)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        ArrayList<ChatRoom> rooms = new ArrayList<>();
                        final long[] totalChildren = {snapshot.getChildrenCount()};
                        // An empty page has to be emitted here, since with no children no callback
                        // would ever reach the size check.
                        if (totalChildren[0] == 0) {
                            emitter.onSuccess(rooms);
                        }
                        for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                            //get rooms without names
                            if(isPhoneNumberRoom(child.getKey())){
                                resolveChatRoomName(child.getKey(), contactInteractor)
                                        .subscribe(
                                                room -> addResolvedRoom(isInvite, totalChildren, rooms, emitter, child, room),
                                                emitter::onError);
                            }else{
                                fetchChatRoom(child.getKey())
                                        .subscribe(
                                                room -> addFetchedRoom(isInvite, totalChildren, rooms, emitter, child, room),
                                                emitter::onError);
                            }
                        }

                    }

                    // The marker's server timestamp is copied into the room before the room is
                    // counted. The size is checked after every change, so whichever callback
                    // completes the set emits it.
                    private void addResolvedRoom(boolean isInvite, long[] totalChildren, ArrayList<ChatRoom> rooms, SingleEmitter emitter, com.google.firebase.database.DataSnapshot child, ChatRoom room) throws Exception {
                        if(isInvite && !getAuthToken().equals(room.getInviter())){
                            totalChildren[0] -= 1;
                            if(rooms.size() == totalChildren[0]){
                                Collections.sort(rooms);
                                emitter.onSuccess(rooms);
                            }
                        }else{
                            room.setTimeStamp(child.getValue(Long.class));
                            rooms.add(room);
                            if(rooms.size() == totalChildren[0]){
                                Collections.sort(rooms);
                                emitter.onSuccess(rooms);
                            }
                        }
                    }

                    // Same bookkeeping as addResolvedRoom, for rooms read directly from chatRooms.
                    private void addFetchedRoom(boolean isInvite, long[] totalChildren, ArrayList<ChatRoom> rooms, SingleEmitter emitter, com.google.firebase.database.DataSnapshot child, ChatRoom room) throws Exception {
                        if (isInvite && !getAuthToken().equals(room.getInviter())) {
                            totalChildren[0] -= 1;
                            if (rooms.size() == totalChildren[0]) {
                                Collections.sort(rooms);
                                emitter.onSuccess(rooms);
                            }
                        } else {
                            room.setTimeStamp(child.getValue(Long.class));
                            rooms.add(room);
                            if (rooms.size() == totalChildren[0]) {
                                Collections.sort(rooms);
                                emitter.onSuccess(rooms);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        emitter.onError(databaseError.toException());
                        if (logErrors) {
                            databaseError.toException().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * A key counts as this user's one-to-one room when it starts with "+" and contains the user's
     * number. For user "+1", "+1+2" qualifies and "+3+4" does not.
     */
    private boolean isPhoneNumberRoom(String key) {
        return key.startsWith("+") &&
                key.contains(
                        getAuthToken());
    }

    /**
     * Reads chatRooms/<key> once and maps it to a ChatRoom as stored, without filling in a name or
     * photo.
     */
    private Single<ChatRoom> fetchChatRoom(String key){
        return Single.create(emitter -> FirebaseDatabase.getInstance()
                .getReference()
                .child("chatRooms")
                .child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        emitter.onSuccess(snapshot.getValue(ChatRoom.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        emitter.onError(databaseError.toException());
                        if (logErrors) {
                            databaseError.toException().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Reads the room and names it after its first member other than the signed-in user, using that
     * profile's url and name, or its number when the name is null. If the member has no profile,
     * contactInteractor supplies the name, and the raw number is used when that lookup fails or
     * returns an empty string. The contact lookup runs on the io scheduler and reports on the main
     * thread. A missing room is signalled as a NullPointerException, which addMembers takes as the
     * cue to write a new room.
     */
    private Single<ChatRoom> resolveChatRoomName(String key, ContactInteractor contactInteractor) {
        return Single.create(emitter -> FirebaseDatabase.getInstance()
                .getReference()
                .child("chatRooms")
                .child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        if (snapshot == null || snapshot.getValue() == null) {
                            emitter.onError(new NullPointerException());
                        } else {
                            final ChatRoom chatRoom = snapshot.getValue(ChatRoom.class);
                            for (String s :
                                    chatRoom.getNumbersArray()) {
                                if (!s.equals(getAuthToken())) {
                                    getProfile(s)
                                            .subscribe((profile, throwable) -> {
                                                if (throwable == null) {
                                                    chatRoom.setUrl(profile.getUrl());
                                                    if(profile.getName() == null){
                                                        chatRoom.setName(profile.getNumber());
                                                    }else {
                                                        chatRoom.setName(profile.getName());
                                                    }
                                                    emitter.onSuccess(chatRoom);
                                                } else {
                                                    contactInteractor.getContactName(s)
                                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                            .observeOn(
                                                                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                            .subscribe((s1, throwable1) -> {
                                                                if (throwable1 == null) {
                                                                    if(!s1.isEmpty()) {
                                                                        chatRoom.setName(s1);
                                                                    }else{
                                                                        chatRoom.setName(s);
                                                                    }
                                                                } else {
                                                                    chatRoom.setName(s);
                                                                    if (logErrors) throwable1.printStackTrace();
                                                                }
                                                                emitter
                                                                        .onSuccess(chatRoom);
                                                            });
                                                }
                                            });
                                    // Only the first other member is used; returning here stops
                                    // the loop so no second profile lookup starts.
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        emitter.onError(databaseError.toException());
                        if (logErrors) {
                            databaseError.toException().printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Reads the read time that setReadTime stored for a conversation. A conversation never marked
     * read yields 0, so the unread query starts from the beginning and counts every message.
     */
    private Single<Long> getReadTime(String key) {
        return Single.create(emitter -> FirebaseDatabase.getInstance()
                .getReference()
                .child("numbers")
                .child(getAuthToken())
                .child("readTimes")
                .child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        final Object value = snapshot.getValue();
                        if (value == null) {
                            emitter.onSuccess((long) 0);
                        } else {
                            emitter.onSuccess((Long) value);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        emitter.onError(databaseError.toException());
                        if (logErrors) {
                            databaseError.toException().printStackTrace();
                        }
                    }
                }));
    }

    @Override
    public Observable<Trio<Integer, Long, String>> getUnreadCounts(String[] values) {
        // For each conversation id, fetches the read time, then keeps a live query on
        // messages/<id> ordered by createdAt and starting at that time. Every change emits a Trio
        // of the id's index in values, the number of messages from the read time on, and the
        // newest one's text. startAt is inclusive, so a message whose createdAt equals the read
        // time is counted. Listeners are registered as read times arrive, in any order, and the
        // stream never completes on its own.
        return Observable.create(emitter -> {
            // Each conversation's query and listener are recorded here as they are created, so the
            // cancellable can detach every one registered so far.
            final Map<Query, ValueEventListener> map = new HashMap<>();
            for (int i = 0; i < values.length; i++) {
                final int finalI = i;
                getReadTime(values[i])
                        .subscribe(aLong -> {
                            // A subscriber gone before the read time came has run its cleanup already.
                            if (emitter.isDisposed()) return;
                            Query ref = FirebaseDatabase.getInstance()
                                    .getReference()
                                    .child(
                                            "messages")
                                    .child(values[finalI])
                                    .orderByChild("createdAt")
                                    .startAt(aLong);
                            ValueEventListener listener = new ValueEventListener() {
                                @Override
                                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                    final String lastMessage;
                                    // With no messages since the read time the text is empty.
                                    // Otherwise the last child in createdAt order is the newest
                                    // message.
                                    if (snapshot.getChildrenCount() > 0) {
                                        com.google.firebase.database.DataSnapshot last =
                                                lastOf(snapshot.getChildren());
                                        lastMessage = last.getValue(ChatMessage.class).getText();
                                    } else {
                                        lastMessage = "";
                                    }
                                    emitter.onNext(
                                            new Trio<>(finalI,
                                                    snapshot.getChildrenCount(), lastMessage));
                                }

                                // A cancelled query only logs. The stream stays open, and that
                                // conversation simply stops updating.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    if (logErrors) {
                                        databaseError.toException().printStackTrace();
                                    }
                                }
                            };
                            ref.addValueEventListener(listener);
                            map.put(ref, listener);
                        });
            }
            emitter.setCancellable(() -> {
                for (Query ref : map.keySet()) {
                    ref.removeEventListener(map.get(ref));
                }
                map.clear();
            });

        });
    }

    @Override
    public Observable<Presence> getPresence(ArrayList<String> profiles) {
        // Keeps one listener on presence/<id> for each profile and emits a Presence on every
        // change. Any value at the node means online (registerUser writes true there); a missing
        // node means offline. A cancelled listener also reports offline instead of ending the
        // stream, so one unreadable entry does not stop updates for the others.
        return Observable.create(emitter -> {
            final FirebaseDatabase instance = FirebaseDatabase.getInstance();
            final Map<DatabaseReference, ValueEventListener> map = new HashMap<>();
            for (int i = 0; i < profiles.size(); i++) {
                final DatabaseReference ref = instance.getReference(
                        "presence/" + profiles.get(i));
                final int finalI = i;
                ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        Presence presence = new Presence();
                        presence.setId(profiles.get(finalI));
                        if (dataSnapshot.getValue() == null) {
                            presence.setPresence(false);
                            emitter.onNext(presence);
                        } else {
                            presence.setPresence(true);
                            emitter.onNext(presence);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Presence presence = new Presence();
                        presence.setId(profiles.get(finalI));
                        presence.setPresence(false);
                        emitter.onNext(presence);
                    }
                };
                ref.addValueEventListener(listener);
                map.put(ref, listener);
            }
            emitter.setCancellable(() -> {
                for (Query ref : map.keySet()) {
                    ref.removeEventListener(map.get(ref));
                }
                map.clear();
            });
        });
    }

    @Override
    public Observable<Set<String>> getTypingNames(String convId) {
        // Emits the full set of names under typing/<convId> on every change, or an empty set when
        // nobody is typing. The names are the child keys that setTyping writes.
        return Observable.create(emitter -> {
            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("typing")
                    .child(convId);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    Set<String> set = new HashSet<>();
                    if (snapshot.getValue() != null) {
                        for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                            set.add(child.getKey());
                        }
                    }
                    emitter.onNext(set);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    emitter.onError(databaseError.toException());
                    if (logErrors) {
                        databaseError.toException().printStackTrace();
                    }
                }
            };
            ref.addValueEventListener(listener);
            emitter.setCancellable(() -> ref.removeEventListener(listener));
        });
    }

    @Override
    public Single<Map<String, Profile>> getProfiles(ArrayList<String> numbers, ContactInteractor contactInteractor) {
        // Fetches every number's profile in parallel into one map. A found profile is stored under
        // its own number field. A missing one is replaced by a Profile built from the contact name
        // and the number, or from the number twice when the contact lookup fails or is empty, and
        // stored under the requested number. The map is emitted when its size equals the list's
        // size, which assumes distinct numbers and that each found profile's number matches the
        // key it was read from.
        return Single.create(emitter -> {
            final Map<String, Profile> profileMap = new android.support.v4.util.ArrayMap<>();
            for (String number : numbers) {
                getProfile(number).subscribe(profile -> {
                    profileMap.put(profile.getNumber(), profile);
                    if (profileMap.size() == numbers.size()) {
                        emitter.onSuccess(profileMap);
                    }
                }, throwable -> {
                    contactInteractor.getContactName(number)
                            .subscribe((s, throwable1) -> {
                                if(throwable1 == null && !s.isEmpty()){
                                    profileMap.put(number,  new Profile(s, number));
                                }else{
                                    profileMap.put(number, new Profile(number, number));
                                }
                                if (profileMap.size() == numbers.size()) {
                                    emitter.onSuccess(profileMap);
                                }
                            });
                });
            }
        });
    }

    @Override
    public Single<?> setReadTime(String convId, long time) {
        // Stores time as this user's read time for convId; getReadTime returns this value and
        // getUnreadCounts counts from it. The Single emits 1 on success.
        return Single.create(emitter -> {
            final DatabaseReference dbref = FirebaseDatabase.getInstance()
                    .getReference();
            final Map<String, Object> map = new HashMap<>();
            map.put("/numbers/" + getAuthToken() + "/readTimes/" + convId, time);
            dbref.updateChildren(map, (databaseError, databaseReference) -> {
                if(databaseError == null) {
                    emitter.onSuccess(1);
                }else{
                    emitter.onError(databaseError.toException());
                    if(logErrors){
                        databaseError.toException().printStackTrace();
                    }
                }
            });
        });
    }

    @Override
    public void setTyping(boolean isTyping, String convId, String name) {
        final DatabaseReference dbref = FirebaseDatabase.getInstance().getReference();
        // the result of the write is not used
        if (isTyping) {
            // Typing state is a child per name under typing/convId: true while typing, and
            // removed when the user stops.
            dbref.child("typing").child(convId).child(name).setValue(true)
                    .addOnCompleteListener(task -> {
                    });
        } else {
            dbref.child("typing").child(convId).child(name).removeValue()
                    .addOnCompleteListener(task -> {
                    });
        }
    }

    @Override
    public Observable<ArrayList<ChatMessage>> getMessages(String key) {
        // Keeps a listener on messages/<key> and re-emits the whole list on every change, reversed
        // from the snapshot's key order. With push keys, which sort by creation time, this puts
        // the newest message first.
        return Observable.create(emitter -> {
            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(
                    "messages").child(key);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    ArrayList<ChatMessage> messages = new ArrayList<>();
                    for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                        messages.add(child.getValue(ChatMessage.class));
                    }
                    Collections.reverse(messages);
                    emitter.onNext(messages);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    emitter.onError(databaseError.toException());
                    if (logErrors) {
                        databaseError.toException().printStackTrace();
                    }
                }
            };
            ref.addValueEventListener(listener);
            emitter.setCancellable(() -> ref.removeEventListener(listener));
        });
    }

    @Override
    public Single<Integer> deleteChatRoom(ChatRoom concat) {
        // Only the members currently listed in the room lose their markers. The Single emits 1
        // once the update is acknowledged.
        return Single.create(emitter -> {
            DatabaseReference root = FirebaseDatabase.getInstance().getReference();
            final Map<String, Object> map = new HashMap<>(); //remove chatroom
            // The room node is deleted together with each member's membership marker under
            // numbers, so no member keeps a marker for a room that no longer exists.
            map.put("/chatRooms/" + concat.getId(), null); // set to null so it's deleted
            for (String number : concat.getNumbersArray()) {
                map.put("/numbers/" + number + "/chatRooms/" + concat.getId(), null);
            }
            root.updateChildren(map, (databaseError, databaseReference) -> {
                if(databaseError == null) {
                    emitter.onSuccess(1);
                }else{
                    emitter.onError(databaseError.toException());
                    if(logErrors){
                        databaseError.toException().printStackTrace();
                    }
                }
            });
        });
    }

    @Override
    public Single<Integer> sendChatMessage(final ChatRoom room, final ChatMessage message) {
        // Writes the message at messages/<roomId>/<id>. A message without an id gets a new push
        // key, which is stored back into it. A message that already has an id is written to the
        // same node again, so sending it twice overwrites instead of duplicating. toMap receives
        // ServerValue.TIMESTAMP so the server fills in the time.
        return Single.create(emitter -> {
            final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
            String key;
            if(message.getId() == null || message.getId().isEmpty()) {
                key = rootRef.child(
                        "messages").child(room.getId()).push()
                        .getKey();
                message.setId(key);
            }else{
                key = message.getId();
            }

            final Map<String, Object> map = new android.support.v4.util.ArrayMap<>();
            map.put("/messages/" + room.getId() + "/" + key, message.toMap(ServerValue.TIMESTAMP));
            rootRef.updateChildren(map)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Members are notified only after the write succeeds. The Single
                            // succeeds with 1 whatever happens to the notification, which runs on
                            // its own subscriptions.
                            notifyRoomMembers(room,
                                    message.getUri() == null ? message.getText() : "Sent a file");
                            emitter.onSuccess(1);
                            return;
                        } else {
                            emitter.onError(task.getException());
                            if (logErrors) {
                                task.getException().printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * Loads the sender's profile, then reads each other member's notification token. Members
     * without a token (empty string) are skipped, one NotifyBody is built per token, and all
     * bodies go out in a single group request. The sender is left out by comparing numbers.
     * flatMapSingle runs the token reads concurrently, and toList waits for all of them before
     * anything is sent.
     */
    private void notifyRoomMembers(ChatRoom room, final String text) {
        final ApiServiceFactory.ChatApiService service = ApiServiceFactory.createService(false);
        final String authToken = getAuthToken();
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        getProfile(authToken)
                .subscribe(profile -> Observable.fromIterable(room.getNumbersArray())
                        .filter(s -> !authToken.equals(s))
                        .flatMapSingle(this::getNotificationToken)
                        .filter(s -> !s.isEmpty())
                        .flatMapSingle(
                                s -> createNotificationBody(room, text, profile, gson, s))
                        .toList()
                        .subscribe(bodies ->
                                sendGroupNotification(service, bodies), this::onNotifyFailed), this::onNotifyFailed);
    }

    /** Without the sender's profile or a member's token, no notification is sent. */
    private void onNotifyFailed(Throwable throwable) {
        if (logErrors) {
            throwable.printStackTrace();
        }
    }

    /**
     * Packs the collected bodies into one NotifyGroupBody and posts it on the io scheduler; the
     * outcome is only logged. An empty list still produces a request with no children.
     */
    private void sendGroupNotification(ApiServiceFactory.ChatApiService service, List<NotifyBody> bodies) throws Exception {
        final NotifyBody[] notifyBodies = new NotifyBody[bodies.size()];
        NotifyGroupBody body = new NotifyGroupBody();
        body.setChildren(bodies.toArray(notifyBodies));
        service.notifyGroup(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(notifyGroupResponse -> Log.d("ContentValues", "group notification sent"),
                        error -> Log.e("ContentValues", error.getMessage()));
    }

    /**
     * Builds the payload for one recipient token. The target is the token, and the data carries
     * type "chat", the whole room as Gson JSON, the sender's number as uid, the sender's name as
     * title and the text as body.
     */
    private SingleSource<NotifyBody> createNotificationBody(ChatRoom room, String text, Profile profile, com.google.gson.Gson gson, String s) {
        return Single.create(emitter -> {
            NotifyBody body = new NotifyBody();
            body.setTo(s);
            JSONObject data = new JSONObject();
            try {
                data.put("type", "chat");
                data.put("object", gson.toJson(room));
                data.put("uid", profile.getNumber());
                data.put("title", profile.getName());
                data.put("body", text);
            } catch (JSONException e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            body.setData(data);
            emitter.onSuccess(body);
        });
    }

    /**
     * Reads numbers/<number>/nToken, which saveNotificationToken writes from that member's device.
     * A missing token becomes an empty string, which notifyRoomMembers filters out. A read error
     * is printed whatever logErrors says, and it fails the whole notification.
     */
    private Single<String> getNotificationToken(String friendNumber) {
        return Single.create(emitter ->
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("numbers")
                        .child(friendNumber)
                        .child("nToken")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                                if (snapshot.getValue() != null) {
                                    emitter.onSuccess(snapshot.getValue(String.class));
                                } else {
                                    emitter.onSuccess("");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                DatabaseException e = databaseError.toException();
                                e.printStackTrace();
                                emitter.onError(e);
                            }
                        }));
    }

    @Override
    public Observable<Trio<Integer, ChatMessage, byte[]>> uploadFile(String key, ChatMessage chatMessage, String extension, byte[] bytes, byte[] thumbnailBytes) {
        // Uploads a file, and optionally its thumbnail, to chats/<key>/ under one random UUID:
        // UUID u and extension "png" give u.png for the file and u.jpg for the thumbnail. Progress
        // events carry a percentage in first. The finished event carries -1000 in first, the
        // message with uri and fileName set in second, and the original bytes in third. With null
        // bytes, a -1000 event with the unchanged message is sent at once and nothing is uploaded.
        return Observable.create(emitter -> {
            final Trio<Integer, ChatMessage, byte[]> trio = new Trio<>();
            if (bytes == null) {
                trio.first = -1000;
                trio.second = chatMessage;
                emitter.onNext(trio);
                emitter.onComplete();
                return;
            }
            final String uuid = String.valueOf(UUID.randomUUID());
            final String filename = uuid + "." + extension;
            // The thumbnail upload is started without being waited on, and its URL is set on the
            // message when that upload finishes.
            if (thumbnailBytes != null) {
                com.google.firebase.storage.FirebaseStorage.getInstance()
                        .getReference()
                        .child(
                                "chats/" + key + "/" + uuid + ".jpg")
                        .putBytes(thumbnailBytes)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() || task.getException() == null) {
                                //noinspection ConstantConditions
                                chatMessage.setThumbUri(task.getResult().getDownloadUrl().toString());
                            } else {
                                task.getException().printStackTrace();
                            }
                        });
            }
            final com.google.firebase.storage.UploadTask uploadTask = com.google.firebase.storage.FirebaseStorage
                    .getInstance()
                    .getReference()
                    .child(
                            "chats/" + key + "/" + filename)
                    .putBytes(bytes);
            // fileName is set before the upload completes, so the progress events already carry
            // it.
            chatMessage.setFileName(filename);
            uploadTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    //noinspection ConstantConditions
                    chatMessage.setUri(task.getResult().getDownloadUrl().toString());
                    // Without a separate thumbnail, the file's own URL serves as the thumbnail
                    // URL.
                    if (thumbnailBytes == null) {
                        chatMessage.setThumbUri(chatMessage.getUri());
                    }
                    trio.first = -1000;
                    trio.second = chatMessage;
                    trio.third = bytes;
                    emitter.onNext(trio);
                    emitter.onComplete();
                } else {
                    emitter.onError(task.getException());
                }
            }).addOnProgressListener(taskSnapshot -> {
                final long bytesTransferred = taskSnapshot.getBytesTransferred();
                final long totalByteCount = taskSnapshot.getTotalByteCount();
                // Percentage as an int: 512 of 2048 bytes gives 100.0 * 512 / 2048 = 25.0, which
                // casts to 25.
                trio.first = (int) ((100.0 * bytesTransferred) / (1.0 * totalByteCount));
                trio.second = chatMessage;
                emitter.onNext(trio);
            });
        });
    }

    @Override
    public void registerUser(final String token) {
        // Does nothing unless someone is signed in. It first maps the uid to the phone number, and
        // only after that write succeeds does it save token as this number's nToken and set up
        // presence. Whenever .info/connected reports true, presence/<number> is set to true and an
        // onDisconnect removal is registered, so the server deletes the flag when this client
        // drops, and the flag is set again on each reconnect.
        final String authToken = getAuthToken();
        if (authToken.isEmpty()) {
            return;
        }
        registerUidNumber()
                .subscribe(o -> {
                    saveNotificationToken(token)
                            .subscribe(s -> {
                                System.out.println("nToken:saved");
                            });
                    final FirebaseDatabase database = FirebaseDatabase.getInstance();
                    final DatabaseReference presenceRef = database.getReference("presence/" + authToken);
                    // Removing the earlier listener keeps repeated registerUser calls from leaving
                    // several listeners that all write presence.
                    if (connectedListener != null) {
                        database.getReference(".info/connected").removeEventListener(connectedListener);
                    }
                    // addValueEventListener returns the listener it was given, and it is kept here
                    // so the next call can remove it.
                    connectedListener = database.getReference(".info/connected").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                            if (snapshot.getValue(Boolean.class)) {
                                presenceRef.setValue(true);
                                presenceRef.onDisconnect().removeValue();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.err.println(
                                    "Listener was cancelled at .info/connected");
                        }
                    });
                });
    }

    /**
     * Writes uidNumber/<uid> = phone number, a lookup from the auth uid to the number that keys
     * the rest of the data. Emits TRUE on success.
     */
    private Single<?> registerUidNumber() {
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> map = new HashMap<>();
            map.put("/uidNumber/" + getUserId(), getAuthToken());
            try {
                dbRef.updateChildren(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.onSuccess(Boolean.TRUE);
                    } else {
                        emitter.onError(databaseError.toException());
                    }
                });
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Stores token at numbers/<number>/nToken and emits it back. getNotificationToken reads this
     * path when another member sends a message.
     */
    private Single<String> saveNotificationToken(String token) {
        return Single.create(emitter -> {
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> map = new HashMap<>();
            map.put("/numbers/" + getAuthToken() + "/nToken", token);
            try {
                dbRef.updateChildren(map, (databaseError, databaseReference) -> {
                    if (databaseError == null) {
                        emitter.onSuccess(token);
                    } else {
                        emitter.onError(databaseError.toException());
                    }
                });
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
