/*
 * Body with an email set by an administrator; it must be non-blank and well formed. Unlike the
 * registration body, the email is kept as typed rather than lowercased.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

@Data
public class AdminModifyEmailPrincipal {

    @NotBlank(message = "邮箱不能为空")
    @Email(message = "邮箱格式不正确")
    @ApiModelProperty(value = "邮箱", required = true)
    private String email;
}
