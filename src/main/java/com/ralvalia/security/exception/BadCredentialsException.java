/*
 * Signals wrong credentials; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 凭证不正确.
 */
public class BadCredentialsException extends BizException {

  public BadCredentialsException(String message) {
    super(message);
  }
}
