// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database).
package com.google.firebase.database;

/**
 * Has no getMessage or getCode, unlike Firebase's.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
