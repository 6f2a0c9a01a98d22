package com.ralvalia.security.exception;

/**
 * 账户已失效.
 */
public class AccountExpiredException extends RuntimeException {

  public AccountExpiredException(String message) {
    super(message);
  }
}
