/*
 * Body in which an administrator re-enters their password; it must be non-blank.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class AdminConfirmPrincipal {

    @NotBlank(message = "密码不能为空")
    @ApiModelProperty(value = "管理员密码", required = true)
    private String password;
}
