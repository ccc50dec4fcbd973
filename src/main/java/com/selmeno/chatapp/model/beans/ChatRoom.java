/*
 * A chat room as stored under /chatRooms/<id> and passed between screens as Gson JSON. The members
 * are kept in numbers, keyed by E.164 number with the value true; timeStamp is filled in on the
 * client from the member's marker, and rooms sort newest first by it.
 */
package com.selmeno.chatapp.model.beans;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoom implements Comparable<ChatRoom> {
    private String id;
    private String name;
    private String url;
    private String inviter;
    private Map<String, Boolean> numbers;
    private long timeStamp;

    public ChatRoom() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public Map<String, Boolean> getNumbers() {
        return numbers;
    }

    public void setNumbers(Map<String, Boolean> numbers) {
        this.numbers = numbers;
    }

    /**
     * The member numbers as a list, or null while the room has none. Excluded from the database,
     * since it only mirrors numbers.
     */
    @Exclude
    public ArrayList<String> getNumbersArray() {
        return numbers == null ? null : new ArrayList<>(numbers.keySet());
    }

    @Exclude
    public void setNumbersArray(ArrayList<String> numbersArray) {
        numbers = new HashMap<>();
        for (String number : numbersArray) {
            numbers.put(number, true);
        }
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int compareTo(ChatRoom another) {
        // Newest first: the larger timeStamp sorts before the smaller one.
        return Long.compare(another.timeStamp, timeStamp);
    }
}
