// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): a user signed in by phone.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;
    private final String uid;

    FirebaseUser(String phoneNumber, String uid) {
        this.phoneNumber = phoneNumber;
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUid() {
        return uid;
    }
}
