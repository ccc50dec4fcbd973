/*
 * Creates a new Gson with default settings on every call.
 */
package com.selmeno.chatapp.di;

public class GsonModule {

    com.google.gson.Gson provideGson() {
        return new com.google.gson.Gson();
    }
}
