/*
 * Filter for listing users by a single keyword that may match username, email or mobile.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("用户查询条件")
public class UserCriteria {

    @ApiModelProperty("用户名、邮箱或手机号")
    private String keyword;
}
