/*
 * Request body carrying a list of ids for operations that act on several records at once.
 */
package com.ralvalia.rbac.domain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * id集合
 */
@Data
@ApiModel("id集合")
public class BatchId {

    @ApiModelProperty(value = "id集合", required = true)
    private List<Long> ids;
}
