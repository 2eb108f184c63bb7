/*
 * Holds the three optional filters for the paged icon search. IconRepositoryCustomImpl skips blank
 * ones, matches iconCode and iconName as substrings and compares iconType for equality, and Spring
 * fills the object from query parameters of the same names.
 */
package com.torvevio.nebula.icon.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 图标分页查询条件
 */
@ApiModel(value = "IconPaginationDto", description = "图标分页查询条件")
public class IconPaginationDto {

    @ApiModelProperty("图标编码")
    private String iconCode;

    @ApiModelProperty("图标名称")
    private String iconName;

    @ApiModelProperty("图标类型")
    private String iconType;

    public String getIconCode() {
        return iconCode;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }
}
