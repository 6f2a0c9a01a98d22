package com.ralvalia.security.exception;

/**
 * 认证已失效.
 */
public class CredentialsExpiredException extends RuntimeException {

  public CredentialsExpiredException(String message) {
    super(message);
  }
}
