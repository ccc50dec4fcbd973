/*
 * Declares address-book lookups by query, by parameter and by user id, plus a sync that takes the
 * server's last-sync time and a ChatAppApi to work with.
 */
package com.selmeno.chatapp.model.interactors;

import com.selmeno.chatapp.model.beans.Contact;

import io.reactivex.Single;

import java.util.ArrayList;

public interface ContactInteractor {

    Single<ArrayList<Contact>> getContacts(String query);

    Single<Long> getContactId(String parameter);

    Single<String> getContactName(String userId);

    Single<ArrayList<String>> syncContacts(Long onServerLastSync, ChatAppApi chatAppApi);
}
