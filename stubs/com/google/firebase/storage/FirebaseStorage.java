// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): files are kept in this
// process and served over http by com.google.firebase.local.LocalServer.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
