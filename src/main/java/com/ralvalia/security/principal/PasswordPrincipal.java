/*
 * Change-password body: the old password plus the new one typed twice. Each field must be
 * non-blank; whether the two new entries match is not one of these constraints.
 */
package com.ralvalia.security.principal;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 修改密码信息.
 */
@Data
@ApiModel
public class PasswordPrincipal {
  @ApiModelProperty(value = "旧密码", required = true)
  @NotBlank(message = "旧密码不能为空")
  private String oldPwd;
  @ApiModelProperty(value = "新密码", required = true)
  @NotBlank(message = "新密码不能为空")
  private String newPwd;
  @ApiModelProperty(value = "确认密码", required = true)
  @NotBlank(message = "确认密码不能为空")
  private String confirmPwd;
}
