/*
 * A sponsor's certification details: organizer name, contact person and contact phone.
 */
package com.ralvalia.user.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("主办方认证")
public class SponsorCertification {

    private Long id;

    @ApiModelProperty("主办方名称")
    private String name;

    @ApiModelProperty("联系人")
    private String contact;

    @ApiModelProperty("联系电话")
    private String mobile;
}
