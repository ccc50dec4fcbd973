/*
 * Wraps an array of NotifyBody items, set in a single call.
 */
package com.selmeno.chatapp.model.beans;

public class NotifyGroupBody {

    NotifyBody[] children;

    public void setChildren(NotifyBody[] children) {
        this.children = children;
    }
}
