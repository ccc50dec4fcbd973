/*
 * Edits an existing chat room or creates a new one. setRoomJson loads the room, or starts an empty
 * one, and must run before the other calls because they all read room. loadContacts and
 * loadRoomById fill the screen from ContactInteractor off the main thread. saveRoom writes the
 * member selection back along one of two paths. If the caller is the inviter, or there is none,
 * the caller becomes inviter and members are replaced through addMembers, which also receives the
 * numbers removed. Otherwise the caller's number is merged into the existing members and the room
 * is saved. Both paths step view.showCount and copy the server's room id back.
 */
package com.selmeno.chatapp.presenter;

import com.google.gson.Gson;
import com.selmeno.chatapp.presenter.base.ChatRoomBasePresenter;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Contact;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.model.interactors.ProfileStore;
import com.selmeno.chatapp.view.ChatRoomDetailView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;

public class CreateRoomPresenter extends ChatRoomBasePresenter {

	private final ProfileStore interactor;
	private final ChatAppApi api;
	private final Gson gson;
	private final ContactInteractor contactInteractor;
	private ChatRoom room;
	private ArrayList<String> previousNumbers;

	public CreateRoomPresenter(ProfileStore interactor, ChatAppApi api, Gson gson, ContactInteractor contactInteractor) {
		this.interactor = interactor;
		this.api = api;
		this.gson = gson;
		this.contactInteractor = contactInteractor;
	}

	/**
	 * A null JSON string starts a new, empty ChatRoom; addSelf copes with that room's numbers
	 * being null.
	 */
	public void setRoomJson(String itemJson) {
		if (null != itemJson)
			room = gson.fromJson(itemJson, ChatRoom.class);
		else
			room = new ChatRoom();
	}

	public void loadContacts(String filter) {
		contactInteractor.getContacts(filter)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showContacts, Throwable::printStackTrace);
	}

	private void showContacts(ArrayList<Contact> contacts) throws Exception {
		// The last argument is true only when the caller is the inviter. For a new room with no
		// inviter it is false, since equals(null) returns false.
		if (null != view) {
			((ChatRoomDetailView) view).showContacts(contacts, room.getNumbersArray(), api.getAuthToken().equals(room.getInviter()));
		}
	}

	public void loadRoomById(String roomId) {
		contactInteractor.getContactId(roomId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(id -> onContactIdLoaded(roomId, id), Throwable::printStackTrace);
	}

	private void onContactIdLoaded(String roomId, Long integer) throws Exception {
		if (null != view) {
			view.showMember(integer, roomId);
		}
	}

	public void saveRoom(ArrayList<String> selection) {
		// The count moves from 0 to 1 on the member-merge path, or from 0 to 2 on the inviter
		// path.
		view.showCount(0);
		// Captured before saving; a null id means the room was new, and the callbacks report
		// isMember as false in that case.
		final String id = room.getId();
		if (null == room.getInviter() || room.getInviter().equals(api.getAuthToken())) {
			Observable.just(selection)
					.map(this::addSelf)
					.flatMap((Function<ArrayList<String>, ObservableSource<ChatRoom>>) this::addMembers)
					.subscribe(
							chatRoom -> onNewRoomSaved(id, chatRoom),
							this::onNewRoomSaveFailed
					);
		} else {
			Observable.just(selection)
					.map(this::addOwnNumber)
					.flatMap(this::saveChatRoom)
					.subscribe(
							room -> onRoomSaved(id, room),
							this::onRoomSaveFailed
					);
		}

	}

	/**
	 * Appends the caller's token to the selection, then unions it with the current members through
	 * a HashSet. Duplicates are dropped, order is lost and no existing member is removed. Example:
	 * members [a, b] and selection [c] become {a, b, c, token}. The room's numbers must be
	 * non-null, because HashSet's copy constructor rejects null.
	 */
	private ArrayList<String> addOwnNumber(ArrayList<String> numbers) throws Exception {
		numbers.add(api.getAuthToken());
		HashSet<String> mergedSet = new HashSet<>(room.getNumbersArray());
		mergedSet.addAll(numbers);
		room.setNumbersArray(new ArrayList<>(mergedSet));
		return numbers;
	}

	/**
	 * The mapped list is unused because addOwnNumber already stored the merged members on room.
	 */
	private ObservableSource<ChatRoom> saveChatRoom(ArrayList<String> ignored) throws Exception {
		if (null != view) {
			view.showCount(1);
		}
		return api.saveChatRoom(room).toObservable();
	}

	private void onRoomSaved(String id, ChatRoom chatRoom) throws Exception {
		room.setId(chatRoom.getId());
		if (null != view) {
			view.hideProgress();
			boolean isMember = null != id;
			view.showRoomStatus(chatRoom, isMember);
		}
	}

	private void onRoomSaveFailed(Throwable throwable) throws Exception {
		if (null != view) {
			view.hideProgress();
			view.showError(throwable.getMessage());
		}
	}

	/**
	 * Replaces the member list with the selection plus the caller, and records the removed numbers
	 * for addMembers. Example: existing [a, b, t] and selection [b] plus token t give
	 * previousNumbers [a] and members [b, t], with inviter t. The caller's selection list itself
	 * gets the token appended.
	 */
	private ArrayList<String> addSelf(ArrayList<String> contacts) throws Exception {
		String authToken = api.getAuthToken();
		contacts.add(authToken);
		// A new room with no numbers removes nobody.
		previousNumbers = null;
		if (room.getNumbersArray() != null) {
			previousNumbers = new ArrayList<>(room.getNumbersArray());
			previousNumbers.removeAll(contacts);
		}

		room.setNumbersArray(new ArrayList<>(contacts));
		room.setInviter(authToken);
		return contacts;
	}

	private ObservableSource<ChatRoom> addMembers(ArrayList<String> contacts) throws Exception {
		if (null != view) {
			view.showCount(2);
		}
		// Passes the removed numbers, or null for a room that had none, together with the new room
		// state.
		return api.addMembers(room, previousNumbers, contactInteractor).toObservable();
	}


	private void onNewRoomSaved(String id, ChatRoom chatRoom) throws Exception {
		room.setId(chatRoom.getId());
		if (null != view) {
			view.hideProgress();
			// Chatting is offered only when the saved room has exactly two numbers, for example
			// the caller and one contact.
			boolean canChat = chatRoom.getNumbers().size() == 2;
			boolean isMember = null != id;
			view.showRoomOptions(chatRoom, canChat, isMember);
		}
	}

	private void onNewRoomSaveFailed(Throwable throwable) throws Exception {
		if (null != view) {
			view.hideProgress();
			view.showError(throwable.getMessage());
		}
	}

}
