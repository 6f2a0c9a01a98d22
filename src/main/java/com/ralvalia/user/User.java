package com.ralvalia.user;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 用户. The flags use 1 for true; a new user gets 1 for each.
 */
@Data
@ApiModel("用户")
public class User {

    private Long id;

    private String username;

    private String email;

    private String mobile;

    private String password;

    @ApiModelProperty("用户类型 0:系统用户;1:普通用户;2:企业用户")
    private Integer type = 1;

    private Integer enabled = 1;

    private Integer accountNonLocked = 1;

    private Integer accountNonExpired = 1;

    private Integer credentialsNonExpired = 1;

    /**
     * 1 once a certification of this user was approved.
     */
    private Integer verified = 0;

    /**
     * Epoch milliseconds.
     */
    private Long createTime;

    private Long lastLoginTime;
}
