package com.facebook;

/** Stand-in for the sign-in service: a failed sign-in. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
