/*
 * Pairs a JSON payload with a recipient string named to; both are only written here, through the
 * two setters.
 */
package com.selmeno.chatapp.model.beans;

import org.json.JSONObject;

public class NotifyBody {

    private JSONObject data;
    private String to;


    public void setTo(String to) {
        this.to = to;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
