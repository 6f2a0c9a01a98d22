/*
 * Filter used when listing certifications by review status.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("认证查询条件")
public class CertificationCriteria {

    @ApiModelProperty("审核状态 0:待审核, 1:审核通过, -1:驳回")
    private Integer status;
}
