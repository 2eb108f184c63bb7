/*
 * Describes one column a database view can be sorted by, as a serializable object for the API
 * model. It holds the SQL parameter name, the table alias, the optional table name and field it
 * maps to, a label, flags for default sort and for performance risk, and a display position. Every
 * accessor is a plain read or write with no checks, so null and any integer pass through
 * unchanged.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 基于数据库查询的数据视图，对应的可用于排序的属性信息
 *
 */
@ApiModel(description = "基于数据库查询的数据视图，对应的可用于排序的属性信息")
public class DatabaseViewOrderVo extends UuidVo {

    /**
     * Pins the version of the serialized form; changing it breaks reading instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 9090792425931462950L;

    /**
     * 参数名（英文），参数名由分析SQL语句时提取。全系统唯一
     */
    @ApiModelProperty("参数名（英文），参数名由分析SQL语句时提取。全系统唯一")
    private String paramName;
    /**
     * 该属性记录排序字段是否是默认排序
     */
    @ApiModelProperty("该属性记录排序字段是否是默认排序")
    private Boolean defaultFieldName;
    /**
     * 该排序方式是否存在性能风险
     */
    @ApiModelProperty("该排序方式是否存在性能风险")
    private Boolean performanceRisk;
    /**
     * 该属性记录排序字段绑定的数据表别名
     */
    @ApiModelProperty("该属性记录排序字段绑定的数据表别名")
    private String targetAlias;
    /**
     * 该属性记录排序字段绑定的数据表名（可能没有）
     */
    @ApiModelProperty("该属性记录排序字段绑定的数据表名（可能没有）")
    private String targetTableName;
    /**
     * 该属性记录查询条件对应的查询字段
     */
    @ApiModelProperty("该属性记录查询条件对应的查询字段")
    private String targetFieldName;
    /**
     * 字段描述
     */
    @ApiModelProperty("字段描述")
    private String fieldComment;

    /**
     * 字段显示顺序
     */
    @ApiModelProperty("字段显示顺序")
    private Integer showOrder = 1;

    /**
     * Starts at 1 for a new instance, but the setter accepts null or any value, including zero and
     * negatives, so readers should not assume the default is still there.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    /**
     * Uniqueness of the name is not checked in this class; two instances may hold the same name.
     */
    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * Unlike showOrder, this flag and defaultFieldName have no initial value, so both getters
     * return null until a value is set.
     */
    public Boolean getPerformanceRisk() {
        return performanceRisk;
    }

    public void setPerformanceRisk(Boolean performanceRisk) {
        this.performanceRisk = performanceRisk;
    }

    public Boolean getDefaultFieldName() {
        return defaultFieldName;
    }

    public void setDefaultFieldName(Boolean defaultFieldName) {
        this.defaultFieldName = defaultFieldName;
    }

    public String getTargetAlias() {
        return targetAlias;
    }

    public void setTargetAlias(String targetAlias) {
        this.targetAlias = targetAlias;
    }

    public String getTargetFieldName() {
        return targetFieldName;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

    /**
     * Returns null when no table name was recorded, so callers should fall back on targetAlias
     * rather than assume a name is present.
     */
    public String getTargetTableName() {
        return targetTableName;
    }

    public void setTargetTableName(String targetTableName) {
        this.targetTableName = targetTableName;
    }

    public String getFieldComment() {
        return this.fieldComment;
    }

    public void setFieldComment(String fieldComment) {
        this.fieldComment = fieldComment;
    }

}
