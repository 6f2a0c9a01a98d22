/*
 * Body carrying the reason given when a certification is rejected.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RejectReason {

    @ApiModelProperty("驳回原因")
    private String reason;
}
