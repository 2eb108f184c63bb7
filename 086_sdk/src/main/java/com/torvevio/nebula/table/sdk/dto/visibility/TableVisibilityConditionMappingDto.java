/*
 * Links one visibility record to one condition through their id strings, so each instance is one
 * edge of that relation. Both fields are marked required in the Swagger metadata only, and plain
 * getters and setters hold them.
 */
package com.torvevio.nebula.table.sdk.dto.visibility;

import io.swagger.annotations.ApiModelProperty;

public class TableVisibilityConditionMappingDto {

    @ApiModelProperty(name = "visibilityId", value = " 可见性 主表 ID", required = true)
    private String visibilityId;

    @ApiModelProperty(name = "conditionId", value = " 可见性 条件 ID", required = true)
    private String conditionId;

    public String getVisibilityId() {
        return visibilityId;
    }

    public void setVisibilityId(String visibilityId) {
        this.visibilityId = visibilityId;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }
}
