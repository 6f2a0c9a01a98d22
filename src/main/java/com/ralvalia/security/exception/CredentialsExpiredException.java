/*
 * Signals expired credentials; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 认证已失效.
 */
public class CredentialsExpiredException extends BizException {

  public CredentialsExpiredException(String message) {
    super(message);
  }
}
