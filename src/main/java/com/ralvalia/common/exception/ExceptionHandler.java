package com.ralvalia.common.exception;

import com.ralvalia.common.response.R;

/**
 * An optional handler that the global response handler asks before its own rules.
 */
public interface ExceptionHandler {

    /**
     * @return the answer for this exception, or null when this handler does not take it
     */
    R<?> handle(Exception e);
}
