/*
 * Signals an unknown username; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 用户不存在.
 */
public class UsernameNotFoundException extends BizException {

  public UsernameNotFoundException(String message) {
    super(message);
  }
}
