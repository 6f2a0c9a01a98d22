/*
 * Sign-up body: username, email, password typed twice, and the code sent by email. All fields must
 * be non-blank, and the email must also be well formed.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;

import java.util.Locale;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class RegistryPrincipal {

    @NotBlank(message = "用户名不能为空")
    @ApiModelProperty(value = "用户名", required = true)
    private String username;

    @NotBlank(message = "邮箱不能为空")
    @Email(message = "邮箱格式不正确")
    @ApiModelProperty(value = "邮箱", required = true)
    private String email;

    @NotBlank(message = "密码不能为空")
    @ApiModelProperty(value = "密码", required = true)
    private String password;

    @NotBlank(message = "确认密码不能为空")
    @ApiModelProperty(value = "确认密码", required = true)
    private String confirmPwd;

    @NotBlank(message = "验证码不能为空")
    @ApiModelProperty(value = "邮箱验证码", required = true)
    private String code;

    /**
     * Codes are cached under the lowercased email, so the email is lowered here.
     */
    public void setEmail(String email) {
        this.email = email.toLowerCase(Locale.ROOT);
    }
}
