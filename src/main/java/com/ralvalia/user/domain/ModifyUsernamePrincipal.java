/*
 * Carries a new username under Bean Validation rules: non-empty, 3 to 15 characters, and no '@'.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;

import java.util.Locale;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Length;

public class ModifyUsernamePrincipal {

    @NotEmpty(message = "用户名不能为空")
    @Pattern(regexp = "((?!@).)*")
    @Length(min = 3, max = 15, message = "用户名长度应为3～15个字符")
    @ApiModelProperty(value = "用户名, 3～15个字符串", required = true)
    private String username;

    public String getUsername() {
        return username;
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the server's default locale;
     * for example, 'Alice' is stored as 'alice'.
     */
    public void setUsername(String username) {
        this.username = username.toLowerCase(Locale.ROOT);
    }
}
