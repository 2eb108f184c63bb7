/*
 * Carries a list of field-to-statistic-type entries and validates it: checkParam returns false
 * when the list is null or empty, or when any entry has a blank field name or an empty
 * statistic-type set, and true otherwise.
 */
package com.torvevio.nebula.common.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * DTO定义:  字段统计基础dto
 * </p>
 */
@ApiModel(description = "字段统计基础dto")
public class FieldStatisticBaseDto {

    @ApiModelProperty(value = "字段统计类型集合")
    private List<FieldStatisticTypeDto> fieldTypes;

    public List<FieldStatisticTypeDto> getFieldTypes() {
        return fieldTypes;
    }

    public void setFieldTypes(List<FieldStatisticTypeDto> fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    public Boolean checkParam() {
        if (CollectionUtils.isEmpty(this.fieldTypes)) {
            return Boolean.FALSE;
        }
        // Entries are checked in list order and the first bad one returns at once; for example,
        // [{field "a", types {"sum"}}, {field " ", types {"sum"}}] gives FALSE at the second
        // entry.
        for (FieldStatisticTypeDto fieldType : this.fieldTypes) {
            if (StringUtils.isBlank(fieldType.getField())) {
                return Boolean.FALSE;
            }
            if (CollectionUtils.isEmpty(fieldType.getStatisticTypes())) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

}
