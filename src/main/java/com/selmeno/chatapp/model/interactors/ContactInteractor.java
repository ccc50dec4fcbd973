/*
 * Declares address-book lookups by query, by parameter and by user id, plus a sync that takes the
 * server's last-sync time and a ChatAppApi to work with.
 */
package com.selmeno.chatapp.model.interactors;

import com.selmeno.chatapp.model.beans.Contact;

import io.reactivex.l;

import java.util.ArrayList;

public interface ContactInteractor {

    l<ArrayList<Contact>> getContacts(String query);

    l<Long> getContactId(String parameter);

    l<String> getContactName(String userId);

    l<ArrayList<String>> syncContacts(Long onServerLastSync, ChatAppApi chatAppApi);
}
