/*
 * Receives lists of contact ids for an id and type, either synced or loaded.
 */
package com.selmeno.chatapp.view;

import java.util.ArrayList;

public interface ContactView {
    void showSyncedContacts(Long id, ArrayList<String> contacts, int type);

    void showContacts(Long id, ArrayList<String> contacts, int type);
}
