/*
 * Pairs a JSON payload with a recipient string named to; both are only written here, through the
 * two setters.
 */
package com.selmeno.chatapp.model.beans;

import org.selmeno.json.JsonObject;

public class NotifyBody {

    private JsonObject data;
    private String to;


    public void setTo(String to) {
        this.to = to;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
