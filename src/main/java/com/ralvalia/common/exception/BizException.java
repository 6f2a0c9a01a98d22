package com.ralvalia.common.exception;

/**
 * A business rule refused the request; the message goes back to the caller.
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }
}
