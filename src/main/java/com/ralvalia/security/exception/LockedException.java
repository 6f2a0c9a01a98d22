package com.ralvalia.security.exception;

/**
 * 账户已锁定.
 */
public class LockedException extends RuntimeException {

  public LockedException(String message) {
    super(message);
  }
}
