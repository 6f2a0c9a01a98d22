package com.ralvalia.rbac.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotNull;

/**
 * 定义绑定关联关系
 *
 */
@Data
@ApiModel("绑定信息")
@AllArgsConstructor
@NoArgsConstructor
public class Binding {
    /**
     * 角色id
     */
    @ApiModelProperty(value = "角色id", required = true)
    @NotNull(message = "Binding.roleId must be nonnull")
    private Long roleId;

    /**
     * 绑定主体ID，如：用户ID，权限Id
     */
    @ApiModelProperty(value = "绑定主体ID，如：用户ID，权限ID", required = true)
    @NotNull(message = "Binding.subject must be nonnull")
    private Long subjectId;
}
