/*
 * Signals an expired credential; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 凭证已失效.
 */
public class ExpiredException extends BizException {

  public ExpiredException(String message) {
    super(message);
  }
}
