package com.ralvalia.security.exception;

/**
 * 用户不存在.
 */
public class UsernameNotFoundException extends RuntimeException {

  public UsernameNotFoundException(String message) {
    super(message);
  }
}
