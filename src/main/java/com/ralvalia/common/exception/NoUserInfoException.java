package com.ralvalia.common.exception;

/**
 * The request carries no valid token, so there is no signed-in user.
 */
public class NoUserInfoException extends RuntimeException {

    public NoUserInfoException(String message) {
        super(message);
    }
}
