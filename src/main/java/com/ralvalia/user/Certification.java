/*
 * A user's real-name certification, with its review status, rejection reason and creation time.
 */
package com.ralvalia.user;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 实名认证, keyed by the user's id.
 */
@Data
@ApiModel("认证信息")
public class Certification {

    @ApiModelProperty("用户ID")
    private Long id;

    @ApiModelProperty("真实姓名")
    private String realName;

    @ApiModelProperty("审核状态 0:待审核, 1:审核通过, -1:驳回")
    private Integer status;

    @ApiModelProperty("驳回原因")
    private String reason;

    private Long createTime;
}
