package com.tordetix.common.api;

/**
 * A request the server answered with a failure; the message is the one to show the user.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
