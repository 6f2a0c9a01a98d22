package com.ralvalia.security.exception;

/**
 * 账户已禁用.
 */
public class DisabledException extends RuntimeException {

  public DisabledException(String message) {
    super(message);
  }
}
