/*
 * Signals a locked account; handled like any BizException.
 */
package com.ralvalia.security.exception;

import com.ralvalia.common.exception.BizException;

/**
 * 账户已锁定.
 */
public class LockedException extends BizException {

  public LockedException(String message) {
    super(message);
  }
}
