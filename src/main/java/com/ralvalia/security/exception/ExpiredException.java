package com.ralvalia.security.exception;

/**
 * 凭证已失效.
 */
public class ExpiredException extends RuntimeException {

  public ExpiredException(String message) {
    super(message);
  }
}
