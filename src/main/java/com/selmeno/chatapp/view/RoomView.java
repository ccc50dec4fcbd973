/*
 * Room edit screen: name, picture URL, errors and the saved room as JSON.
 */
package com.selmeno.chatapp.view;

public interface RoomView {
    void showName(String name);

    void showUrl(String url);

    void showError(String message);

    void showRoom(String roomJson);
}
