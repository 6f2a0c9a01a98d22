/*
 * Request body pairing a principal, an email or mobile, with the code sent to it; validation
 * requires both to be non-blank.
 */
package com.ralvalia.security.principal;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Locale;

import javax.validation.constraints.NotBlank;

/**
 * 校验信息.
 *
 */
@ApiModel
public class VerifyPrincipal {
  @ApiModelProperty(value = "主体", required = true)
  @NotBlank(message = "验证主体不能为空")
  private String principal;
  @ApiModelProperty(value = "验证码", required = true)
  @NotBlank(message = "验证码不能为空")
  private String code;

  public String getPrincipal() {
    return principal;
  }

  public void setPrincipal(String principal) {
    // Lowercasing makes lookups match keys cached from lowercased emails; a null principal throws
    // NullPointerException here.
    this.principal = principal.toLowerCase(Locale.ROOT);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
