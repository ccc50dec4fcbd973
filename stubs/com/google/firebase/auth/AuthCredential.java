// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth): the base type of credentials.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
