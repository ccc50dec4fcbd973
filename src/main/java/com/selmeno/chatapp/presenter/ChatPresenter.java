/*
 * Drives one chat room screen. bindRoom stores the room and the caller's name, loads member
 * profiles, starts the presence stream once those profiles are shown, and marks the room read.
 * subscribeAll and unsubscribeAll start and stop the presence, message and typing streams held in
 * three Disposable fields; bindRoom must run first, because every subscription reads room.
 * Outgoing text and attachments are shown at once as pending messages and then sent through
 * ChatAppApi. An attachment goes through a send, an upload and later resends driven by the
 * upload's emissions. Callbacks check view for null because results can arrive after the view is
 * cleared.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.presenter.base.ChatBasePresenter;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.ObjectHolder;
import com.selmeno.chatapp.model.beans.Presence;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.beans.Trio;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ChatPresenter extends ChatBasePresenter {

	private final ProfileStore roomInteractor;
	private final ChatAppApi api;
	private final ContactInteractor interactor;
	/**
	 * Set only by bindRoom. Every method that reads its id needs bindRoom to have run, except
	 * sendTyping, which returns early while room is null.
	 */
	private ChatRoom room;
	private Disposable typingSubscription;
	private Disposable presenceSubscription;
	private Disposable messageSubscription;
	/**
	 * The pending timer that clears the typing flag. sendTyping cancels it only if it was started
	 * for the same room id.
	 */
	private Timer refreshTimer;
	private String refreshRoomId;
	private String userName;
	/**
	 * Stays true until the first message list arrives after each subscribeMessages. That first
	 * list records its head id without being treated as an incoming message.
	 */
	private boolean firstLoad = true;
	/**
	 * Id of the message at index 0 of the last non-empty list; a different head id marks a new
	 * message.
	 */
	private String lastMessageId;

	public ChatPresenter(ProfileStore roomInteractor, ChatAppApi api, ContactInteractor interactor) {
		this.roomInteractor = roomInteractor;
		this.api = api;
		this.interactor = interactor;
	}

	@Override
	public void clearView() {
		super.clearView();
	}

	/**
	 * If the store has no profile, userName keeps its previous value, which is null before any
	 * profile has been loaded.
	 */
	private void loadUserName() {
		Profile profile = roomInteractor.getProfile();
		if (null != profile)
			userName = profile.getName();
	}

	public void bindRoom(ChatRoom room) {
		this.room = room;
		loadUserName();
		// The presence stream starts only after the profiles load successfully and only while a
		// view is attached.
		api.getProfiles(room.getNumbersArray(), interactor)
				.subscribe(
						pMap -> onProfilesLoaded(pMap),
						e -> onProfilesError(e)
				);
		// Runs right away and does not wait for the profile request.
		markRead();
	}

	private void onProfilesLoaded(Map<String, Profile> pMap) throws Exception {
		if (null != view) {
			view.showProfiles(pMap);
			// subscribePresence disposes any earlier presence stream first, so a later
			// subscribeAll does not stack a second one.
			subscribePresence();
		}
	}

	private void onProfilesError(Throwable throwable) throws Exception {
		throwable.printStackTrace();
		if (null != view) {
			view.showError(throwable.getMessage());
		}
	}

	/**
	 * The result is discarded by ignoreResult. Only the server-side effect matters.
	 */
	public void markRead() {
		// Uses the device clock as the read time.
		api.setReadTime(room.getId(), System.currentTimeMillis())
				.subscribe(ChatPresenter::ignoreResult, Throwable::printStackTrace);
	}

	/**
	 * Sets typing true, then false 500 ms after the last call. Cancelling the previous timer
	 * restarts the countdown on every keystroke.
	 * A timer of another room is left to clear that room's flag.
	 */
	public void sendTyping() {
		if (null == room) return;
		api.setTyping(true, room.getId(), userName);
		final String typedRoomId = room.getId();
		// Example: two keystrokes in room A 200 ms apart. The second call cancels the first timer,
		// so false is sent 500 ms after the second keystroke. If the room has switched to B, A's
		// timer keeps running and still clears A.
		if (null != refreshTimer && typedRoomId.equals(refreshRoomId)) refreshTimer.cancel();
		refreshRoomId = typedRoomId;
		// A daemon Timer, so its thread does not keep the process alive. Its task runs on the
		// timer thread, not the main thread.
		refreshTimer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// userName is read when the task runs, not when it was scheduled.
				api.setTyping(false, typedRoomId, userName);
			}
		};
		refreshTimer.schedule(task, 500);
	}

	public void subscribeAll() {
		// Requires bindRoom first. Presence is resubscribed even if the profile load already
		// started it.
		subscribePresence();
		subscribeMessages();
		subscribeTyping();
	}

	/**
	 * After tearing down all streams, this still issues one markRead call.
	 */
	public void unsubscribeAll() {
		disposePresence();
		disposeMessages();
		disposeTyping();
		// The read time is refreshed on leaving, so messages seen up to now count as read.
		markRead();
	}

	private void subscribePresence() {
		disposePresence();
		presenceSubscription = api.getPresence(room.getNumbersArray())
				.subscribe(this::onPresence);
	}

	private void onPresence(Presence presence) throws Exception {
		if (null != view) {
			view.showPresence(presence, userName);
		}
	}

	private void disposePresence() {
		if (null != presenceSubscription) presenceSubscription.dispose();
	}

	private static void ignoreResult(Object ignore) throws Exception {
	}

	private void subscribeTyping() {
		typingSubscription = api.getTypingNames(room.getId())
				.subscribe(this::onMembersLoaded);
	}

	private void onMembersLoaded(Set<String> members) throws Exception {
		// Removes the caller's own name from the emitted set itself, so the view never lists the
		// caller as typing.
		members.remove(userName);
		if (null != view) {
			view.showMembers(members);
		}
	}

	private void disposeTyping() {
		if (null != typingSubscription) typingSubscription.dispose();
	}

	private void subscribeMessages() {
		// Each subscription starts with its own silent first load, whichever room was shown before.
		firstLoad = true;
		messageSubscription = api.getMessages(room.getId())
				.subscribe(
						list -> onMessagesLoaded(list),
						error -> onMessagesError(error)
				);
	}

	/**
	 * The first emission clears firstLoad and notes the head message. Later emissions with a new
	 * head message from someone else trigger markRead and onIncomingMessage.
	 */
	private void onMessagesLoaded(ArrayList<ChatMessage> list) throws Exception {
		if (null != view) {
			view.showMessages(list);
		}
		// The else branch runs on the first list after subscribing, or whenever the list is empty.
		if (!firstLoad && !list.isEmpty()) {
			// Example: lastMessageId is m1 and the new head is m2 from another user, so the room
			// is marked read and the view is notified. If m2 is the caller's own message, neither
			// happens, but lastMessageId still becomes m2.
			if (!list.get(0).getId().equals(lastMessageId) && !list.get(0).isMine(api.getAuthToken())) {
				markRead();
				if (null != view) {
					view.onIncomingMessage();
				}
			}
			if (!list.isEmpty()) lastMessageId = list.get(0).getId();
		} else {
			firstLoad = false;
			if (!list.isEmpty()) lastMessageId = list.get(0).getId();
		}

	}

	private void onMessagesError(Throwable error) throws Exception {
		if (null != view) {
			view.showError(error.getMessage());
		}
	}

	private void disposeMessages() {
		if (null != messageSubscription) messageSubscription.dispose();
	}

	public boolean isInviter() {
		// The auth token is compared with the room's inviter, so here it serves as the caller's
		// identity.
		return api.getAuthToken().equals(room.getInviter());
	}

	/**
	 * Stops the typing and message streams before deleting the room.
	 */
	public void deleteRoom() {
		// Presence keeps streaming here; only the typing and message streams are stopped before
		// the delete request.
		disposeTyping();
		disposeMessages();
		api.deleteChatRoom(room).subscribe(this::onRoomDeleted, this::onMessagesError);
	}

	private void onRoomDeleted(Integer integer) throws Exception {
		if (null != view) {
			view.closeRoom();
		}
	}

	public void sendMessage(String text) {
		String authToken = api.getAuthToken();
		// Built with an empty id and marked pending so it can be shown before the server has
		// accepted it.
		ChatMessage message = new ChatMessage("", authToken, text);
		message.setPending(true);
		// view is used without a null check, so an attached view is required here.
		view.showMessage(message);

		api.sendChatMessage(room, message).subscribe(this::onMessageSent, this::onMessagesError);
	}

	private void onMessageSent(Integer integer) throws Exception {
		if (null != view) {
			view.showEmpty();
		}
		markRead();
	}

	public void sendAttachment(String fileName, String filePath, String fileExtension, String mimeType, byte[] fileBytes, ObjectHolder<byte[]> thumbnail) {
		String authToken = api.getAuthToken();
		// Unlike sendMessage, the id starts as null.
		ChatMessage message = new ChatMessage(null, authToken, fileName, filePath, mimeType);
		message.setPending(true);
		view.showMessage(message);

		// A one-element array lets the lambdas flip this flag across upload emissions. It is
		// created per attachment, so each attachment gets at most one thumbnail-triggered resend.
		final boolean[] liveThumb = {false};
		// The message entry is sent first. Its success then starts the upload; the emitted Integer
		// is passed along but never used by the upload call.
		api.sendChatMessage(room, message)
				.subscribe(id -> uploadAttachment(message, fileExtension, fileBytes, thumbnail, liveThumb, id), this::onMessagesError);
	}

	private void uploadAttachment(ChatMessage message, String fileExtension, byte[] fileBytes, ObjectHolder<byte[]> thumbnail, boolean[] liveThumb, Integer integer) throws Exception {
		// The thumbnail bytes are read from the holder once, when the upload starts.
		api.uploadFile(room.getId(), message, fileExtension, fileBytes, thumbnail.get())
				.subscribe(
						triple -> onAttachmentSent(liveThumb, triple),
						this::onMessagesError,
						ChatPresenter::onSent
				);
	}

	private void onAttachmentSent(boolean[] liveThumb, Trio<Integer, ChatMessage, byte[]> triple) throws Exception {
		// When the first value equals -1000, the message in the second value is sent again and
		// shown as an attachment with the bytes in the third value.
		if (triple.first == -1000) {
			api.sendChatMessage(room, triple.second)
					.subscribe(this::onUploadSent, this::onMessagesError);
			if (null != view) {
				view.showAttachment(room.getId(), triple.second, triple.third);
			}

		}
		// The first emission whose thumbnail URI contains "http" resends the message once;
		// liveThumb stops later emissions from doing it again.
		if (!liveThumb[0] && triple.second.getThumbUri().contains("http")) {
			liveThumb[0] = true;
			api.sendChatMessage(room, triple.second)
					.subscribe(this::onThumbSent, this::onMessagesError);
		}
		if (null != view) {
			// The absolute value is shown, so a first value of -1000 is displayed as 1000.
			view.showUploadProgress(triple.second.getId(), Math.abs(triple.first));
		}
	}

	private void onUploadSent(Integer integer) throws Exception {
		if (null != view) {
			view.showEmpty();
		}
		markRead();
	}

	private static void onSent() throws Exception {
	}

	private void onThumbSent(Integer integer) throws Exception {
		if (null != view) {
			view.showEmpty();
		}
		markRead();
	}

	public boolean isDirectChat() {
		// True only when the room id begins with "+" and also contains the caller's auth token
		// somewhere in it.
		return room.getId().startsWith("+") && room.getId().contains(api.getAuthToken());
	}
}
