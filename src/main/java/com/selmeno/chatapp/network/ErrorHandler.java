package com.selmeno.chatapp.network;

import com.google.gson.Gson;
import com.selmeno.chatapp.model.beans.ErrorResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Turns low-level failures into exceptions whose message can be shown to the user.
 */
public class ErrorHandler {

    private static Gson gson;

    /**
     * Reads the error body of a failed HTTP response as an ErrorResponse. The original throwable
     * is kept as the cause.
     */
    public static  Throwable parseHttpError(Throwable t, Response retrofitResponse)
        throws IOException {
        // The parser is created on first use and then reused.
        if (gson == null) {
            gson = new Gson();
        }
        ErrorResponse error = gson.fromJson(retrofitResponse.errorBody().string(), ErrorResponse.class);
        // An empty body, or one without a message, keeps the HTTP error's own text.
        String message = error != null && error.getMessage() != null ? error.getMessage() : t.getMessage();

        // This code gets a fixed message instead of the server's text.
        if (error != null && "60027".equals(error.getError_code())) {
            message = "Phone number was not valid";
        }

        return new Exception(message, t);
    }

    /**
     * Network I/O failures get a retry hint. Anything else gets a generic message.
     */
    public static Throwable toUserFacingError(Throwable t) throws Exception {
        if (t instanceof IOException) {
            return new Exception("There was network problem\nPlease try again later", t);
        } else {
            return new Exception("An unexpected error has occurred", t);
        }
    }
}
