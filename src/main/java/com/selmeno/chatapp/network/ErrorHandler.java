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
        String message = error.getMessage();

        // This code gets a fixed message instead of the server's text. getError_code() must not
        // return null, or equals throws.
        if (error.getError_code().equals("60027")) {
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
