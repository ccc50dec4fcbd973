/*
 * Carries an error code and a message, readable only through the two getters.
 */
package com.selmeno.chatapp.model.beans;

public class ErrorResponse {

    String error_code;
    String message;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }
}
