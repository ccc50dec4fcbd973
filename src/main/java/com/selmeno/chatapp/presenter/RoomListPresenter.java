/*
 * Pages through recent chat rooms ten at a time and streams unread-count events for chosen room
 * ids to the view. start requests a page with Long.MAX_VALUE as the cursor. refresh passes
 * lastTimeStamp, the time stamp of the last room in the most recent non-empty page. loadRooms
 * replaces any earlier unread-count subscription held in subscription.
 */
package com.selmeno.chatapp.presenter;

import com.selmeno.chatapp.presenter.base.ChatRoomListBasePresenter;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Trio;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class RoomListPresenter extends ChatRoomListBasePresenter {

	private final ChatAppApi api;
	private final ContactInteractor interactor;
	/**
	 * Starts at Long.MAX_VALUE, so refresh before any page has loaded repeats the start request.
	 */
	private long lastTimeStamp = Long.MAX_VALUE;
	private Disposable subscription;

	public RoomListPresenter(ChatAppApi api, ContactInteractor interactor) {
		this.api = api;
		this.interactor = interactor;
	}

	public void start() {
		fetchRooms(Long.MAX_VALUE);
	}

	public void refresh() {
		fetchRooms(lastTimeStamp);
	}

	private void fetchRooms(long timeStamp) {
		api.getRecentChatRooms(10, timeStamp, interactor)
				.subscribe(
						list -> onRoomsLoaded(timeStamp, list),
						this::onRoomsError
				);
	}

	private void onRoomsLoaded(long timeStamp, ArrayList<ChatRoom> list) throws Exception {
		if (null != view) {
			// The cursor used for the request goes to the view with the list, so the view can tell
			// the start page (Long.MAX_VALUE) from later ones.
			view.showRooms(timeStamp, list);
		}

		// An empty page leaves the cursor unchanged, so the next refresh sends the same request
		// again.
		if (list.size() > 0) {
			lastTimeStamp = list.get(list.size() - 1).getTimeStamp();
		}

	}

	private void onRoomsError(Throwable throwable) throws Exception {
		if (null != view)
			view.showError(throwable.getMessage());
	}

	public void loadRooms(String[] roomIds) {
		// The old stream is disposed before the null check, so calling with null simply stops
		// updates.
		dispose();
		if (null == roomIds) return;
		subscription = api.getUnreadCounts(roomIds)
				.subscribe(this::onRoomLoaded);
	}

	private void onRoomLoaded(Trio<Integer, Long, String> t3) throws Exception {
		if (null != view) {
			view.showRoomEvent(t3.first, t3.second, t3.third);
		}
	}

	public void dispose() {
		if (null != subscription) subscription.dispose();
	}
}
