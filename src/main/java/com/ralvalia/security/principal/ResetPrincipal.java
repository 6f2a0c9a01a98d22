/*
 * Reset-password body without the old password: the new password and its confirmation, both
 * required to be non-blank.
 */
package com.ralvalia.security.principal;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 重置密码信息.
 */
@Data
@ApiModel
public class ResetPrincipal {
  @ApiModelProperty(value = "新密码", required = true)
  @NotBlank(message = "密码不能为空")
  private String password;
  @ApiModelProperty(value = "确认密码", required = true)
  @NotBlank(message = "确认密码不能为空")
  private String confirmPwd;
}
