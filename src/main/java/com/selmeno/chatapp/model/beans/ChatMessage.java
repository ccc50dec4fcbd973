/*
 * One message of a room, stored under /messages/<roomId>/<id> through toMap. A file message
 * carries the file's uri, a thumbnail uri, its MIME type and the stored file name; pending is
 * local only and marks a message not yet confirmed by the server.
 */
package com.selmeno.chatapp.model.beans;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ChatMessage {
    private String id;
    private String userId;
    private String text;
    private String uri;
    private String thumbUri;
    private String contentType;
    private String fileName;
    private long createdAt;
    private transient boolean pending;

    public ChatMessage() {
    }

    public ChatMessage(String id, String userId, String text) {
        this.id = id;
        this.userId = userId;
        this.text = text;
        createdAt = System.currentTimeMillis();
    }

    /**
     * The local uri also serves as the thumbnail until the upload replaces both.
     */
    public ChatMessage(String id, String userId, String text, String uri, String contentType) {
        this(id, userId, text);
        this.uri = uri;
        this.thumbUri = uri;
        this.contentType = contentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public boolean isPending() {
        return pending;
    }

    @Exclude
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isMine(String userId) {
        return userId.equals(this.userId);
    }

    /**
     * The stored form; createdAtValue takes the place of createdAt, e.g. the server timestamp.
     */
    public Map<String, Object> toMap(Object createdAtValue) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", userId);
        map.put("text", text);
        map.put("uri", uri);
        map.put("thumbUri", thumbUri);
        map.put("contentType", contentType);
        map.put("fileName", fileName);
        map.put("createdAt", createdAtValue);
        return map;
    }
}
