/*
 * A user's workplace or school and job or grade, stored per user id.
 */
package com.ralvalia.user;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 用户资料, keyed by the user's id.
 */
@Data
@ApiModel("用户资料")
public class Profile {

    @ApiModelProperty("用户ID")
    private Long id;

    @ApiModelProperty("所在单位(学校)")
    private String company;

    @ApiModelProperty("职位(专业年级)")
    private String job;
}
