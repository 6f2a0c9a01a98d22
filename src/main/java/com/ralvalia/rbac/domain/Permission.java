/*
 * A named permission tied to a URL path pattern. Name and pattern are always required, but the id
 * is checked only under the PutAction group.
 */
package com.ralvalia.rbac.domain;

import com.ralvalia.common.validation.PutAction;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 权限: 名称与路径模式
 */
@Data
@ApiModel("权限")
public class Permission {

    /**
     * Checked only when validating with PutAction, so a create may leave the id null while an
     * update must supply it.
     */
    @ApiModelProperty("权限ID")
    @NotNull(message = "权限ID不能为空", groups = PutAction.class)
    private Long id;

    @ApiModelProperty(value = "权限名称", required = true)
    @NotBlank(message = "权限名称不能为空")
    private String name;

    /**
     * 路径模式, 如: /user/{id}
     */
    @ApiModelProperty(value = "路径模式", required = true)
    @NotBlank(message = "路径模式不能为空")
    private String pattern;
}
