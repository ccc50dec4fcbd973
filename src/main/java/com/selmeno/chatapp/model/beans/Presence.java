/*
 * Whether the member with the E.164 number id is online.
 */
package com.selmeno.chatapp.model.beans;

public class Presence {
    private String id;
    private boolean presence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPresence() {
        return presence;
    }

    public void setPresence(boolean presence) {
        this.presence = presence;
    }
}
