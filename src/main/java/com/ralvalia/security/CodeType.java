package com.ralvalia.security;

import com.ralvalia.common.exception.BizException;

/**
 * The enum Code type.
 * 
 */
public enum CodeType {
  /**
   * Registry code type.
   */
  REGISTRY(0, "注册"),
  /**
   * Pwd reset code type.
   */
  PWD_RESET(1, "重置密码"),
  /**
   * Change email code type.
   */
  CHANGE_EMAIL(2, "修改邮箱");

  private final int type;

  private final String value;

  CodeType(int type, String value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Gets type.
   *
   * @return the type
   */
  public int getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  /**
   * 将int类型转为{@link CodeType}.
   */
  public static CodeType valueOf(int type) {
    final CodeType[] values = values();
    for (CodeType instance : values) {
      if (instance.getType() == type) {
        return instance;
      }
    }
    throw new BizException("无效的枚举值[" + type + "]");
  }
}
