/*
 * Signals an expired account; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 账户已失效.
 */
public class AccountExpiredException extends BizException {

  public AccountExpiredException(String message) {
    super(message);
  }
}
