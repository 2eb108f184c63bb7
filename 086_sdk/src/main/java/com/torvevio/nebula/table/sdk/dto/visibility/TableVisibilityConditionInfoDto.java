/*
 * Carries one visibility condition as strings: an id, a condition name, a strategy code and name,
 * an operator, a value and the owning system name, each with a plain getter and setter.
 * TableVisibilityConditionVoService takes it both for batch creation and as the search criteria of
 * findByCondition.
 */
package com.torvevio.nebula.table.sdk.dto.visibility;

import io.swagger.annotations.ApiModelProperty;

public class TableVisibilityConditionInfoDto {
    @ApiModelProperty(name = "id", value = " ID")
    private String id;

    @ApiModelProperty(name = "conditionName", value = " 条件名称")
    private String conditionName;

    @ApiModelProperty(name = "visibilityStrategyCode", value = " 可见性策略器")
    private String visibilityStrategyCode;

    /**
     * Has the same annotation text as visibilityStrategyCode, but the two fields hold separate
     * values, the code and the name.
     */
    @ApiModelProperty(name = "visibilityStrategyName", value = " 可见性策略器")
    private String visibilityStrategyName;

    @ApiModelProperty(name = "operator", value = " 操作符")
    private String operator;

    /**
     * Stored as a plain string; nothing here parses it or checks it against the operator.
     */
    @ApiModelProperty(name = "value", value = " 操作值")
    private String value;

    /**
     * required = true only marks the Swagger documentation; the setter accepts any value, null
     * included.
     */
    @ApiModelProperty(name = "strategySystemName", value = " 可见性策略器所属系统", required = true)
    private String strategySystemName;

    public String getStrategySystemName() {
        return strategySystemName;
    }

    public void setStrategySystemName(String strategySystemName) {
        this.strategySystemName = strategySystemName;
    }

    public String getVisibilityStrategyCode() {
        return visibilityStrategyCode;
    }

    public void setVisibilityStrategyCode(String visibilityStrategyCode) {
        this.visibilityStrategyCode = visibilityStrategyCode;
    }

    public String getVisibilityStrategyName() {
        return visibilityStrategyName;
    }

    public void setVisibilityStrategyName(String visibilityStrategyName) {
        this.visibilityStrategyName = visibilityStrategyName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
