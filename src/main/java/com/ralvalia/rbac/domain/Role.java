/*
 * A role's id and name. The id must be present only when validated under the PutAction group, as
 * for updates.
 */
package com.ralvalia.rbac.domain;

import com.ralvalia.common.validation.PutAction;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

/**
 * 角色
 */
@Data
@ApiModel("角色")
public class Role {

    @ApiModelProperty("角色ID")
    @NotNull(message = "角色ID不能为空", groups = PutAction.class)
    private Long id;

    @ApiModelProperty("角色名称")
    private String name;
}
