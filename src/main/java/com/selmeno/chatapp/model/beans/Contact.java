/*
 * Holds one address-book entry and sorts entries by name; two contacts count as equal when their
 * contactId values match, whatever their name or photo.
 */
package com.selmeno.chatapp.model.beans;

public class Contact implements Comparable<Contact> {
    public Long contactId;
    public String name;
    public Long photoId;

    public Contact() {
    }

    public Contact(Long contactId, String name, Long photoId) {
        this.contactId = contactId;
        this.name = name;
        this.photoId = photoId;
    }

    @Override
    public boolean equals(Object obj) {
        //noinspection SimplifiableIfStatement
        if (obj instanceof Contact) {
            return java.util.Objects.equals(((Contact) obj).contactId, contactId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(contactId);
    }

    @Override
    public String toString() {
        return contactId + ", " + name + ", " + photoId;
    }

    @Override
    public int compareTo(Contact another) {
        // Uses case-sensitive String ordering; a null name on either side throws.
        return name.compareTo(another.name);
    }
}
