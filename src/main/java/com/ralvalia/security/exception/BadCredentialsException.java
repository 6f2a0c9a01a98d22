package com.ralvalia.security.exception;

/**
 * 凭证不正确.
 */
public class BadCredentialsException extends RuntimeException {

  public BadCredentialsException(String message) {
    super(message);
  }
}
