/*
 * Filter used when listing permissions by name.
 */
package com.ralvalia.rbac.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 权限查询条件
 */
@Data
@ApiModel("权限查询条件")
public class PermissionCriteria {

    @ApiModelProperty("权限名称")
    private String name;
}
