/*
 * Edits one chat room held in the room field. loadRoom parses the room from JSON and shows its
 * name and picture URL, removeUrl and saveRoom change that same object, and saveRoom then uploads
 * the photo, adds members through the contact interactor and hands the saved room back to the view
 * as JSON.
 */
package com.selmeno.chatapp.presenter;

import com.google.gson.Gson;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.model.interactors.ContactInteractor;
import com.selmeno.chatapp.presenter.base.RoomBasePresenter;

import io.reactivex.SingleSource;

import java.io.File;

public class ChatRoomEditPresenter extends RoomBasePresenter {


    private final ContactInteractor interactor;
    private final ChatAppApi api;
    private final Gson gson;
    private ChatRoom room;

    public ChatRoomEditPresenter(ChatAppApi api, Gson gson, ContactInteractor interactor) {
        this.api = api;
        this.gson = gson;
        this.interactor = interactor;
    }

    /**
     * If parsing yields null, room stays null and the view is not updated.
     */
    public void loadRoom(String json) {
        room = gson.fromJson(json, ChatRoom.class);
        if (room != null) {
            view.showName(room.getName());
            view.showUrl(room.getUrl());
        }
    }

    /**
     * Drops the loaded room's picture, so saveRoom stores the room without it.
     */
    public void removeUrl() {
        if (room != null) {
            room.setUrl(null);
        }
    }

    public void saveRoom(String name, File file) {
        if (room != null) {
            room.setName(name);
        }
        // The photo upload runs first, and the room it returns is what addMembers receives;
        // addMembers' result reaches onRoomSaved.
        api.uploadChatRoomPhoto(room, file)
           .flatMap(this::uploadRoom)
           .subscribe(this::onRoomSaved);
    }

    private SingleSource<ChatRoom> uploadRoom(ChatRoom room) throws Exception {
        return api.addMembers(room, null, interactor);
    }

    /**
     * Receives either the saved room or the error, never both; with no view attached the result is
     * dropped.
     */
    private void onRoomSaved(ChatRoom chatRoom, Throwable throwable) throws Exception {
        if (view != null) {
            if (throwable == null) {
                view.showRoom(gson.toJson(chatRoom));
            } else {
                view.showError(throwable.getMessage());
            }
        }
    }
}
