/*
 * Signals a disabled account; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 账户已禁用.
 */
public class DisabledException extends BizException {

  public DisabledException(String message) {
    super(message);
  }
}
