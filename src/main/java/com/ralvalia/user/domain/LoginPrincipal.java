/*
 * Login body with a username or email and a password.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class LoginPrincipal {

    @NotBlank(message = "用户名不能为空")
    @ApiModelProperty(value = "用户名或邮箱", required = true)
    private String username;

    /**
     * Unlike the username, this field declares no constraint, so a blank password passes bean
     * validation.
     */
    @ApiModelProperty(value = "密码", required = true)
    private String password;
}
