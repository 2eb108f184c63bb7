/*
 * Pairs one field name with the set of statistic types wanted for it;
 * FieldStatisticBaseDto.checkParam rejects an entry whose field is blank or whose set is empty.
 */
package com.torvevio.nebula.common.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

/**
 * <p>
 * DTO定义: 字段统计类型dto
 * </p>
 */
@ApiModel(description = "字段统计类型dto")
public class FieldStatisticTypeDto {

    @ApiModelProperty(value = "字段")
    private String field;

    /**
     * Held as a Set, so a type listed twice in a request is kept once.
     */
    @ApiModelProperty(value = "统计方式集合")
    private Set<String> statisticTypes;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Set<String> getStatisticTypes() {
        return statisticTypes;
    }

    public void setStatisticTypes(Set<String> statisticTypes) {
        this.statisticTypes = statisticTypes;
    }
}
