/*
 * Swagger-documented request body whose single Boolean decides whether a batch review approves or
 * rejects.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("批量审核请求")
@Data
public class BatchReviewRequest {

    @ApiModelProperty(value = "true:通过, false:不通过", required = true)
    private Boolean approved;
}
