/*
 * View object for one visibility condition: a name, a strategy code and name, an operator, a value
 * and the owning system name, all strings with plain getters and setters. It repeats the fields of
 * TableVisibilityConditionInfoDto apart from id and extends UuidOpVo instead.
 * TableVisibilityConditionVoService returns it from findByCondition and findById.
 */
package com.torvevio.nebula.table.sdk.vo.visibility;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModelProperty;

public class TableVisibilityConditionInfoVo extends UuidOpVo {

    @ApiModelProperty(name = "conditionName", value = " 条件名称")
    private String conditionName;

    @ApiModelProperty(name = "visibilityStrategyCode", value = " 可见性策略器")
    private String visibilityStrategyCode;

    /**
     * Its annotation text matches that of visibilityStrategyCode, yet the code and the name are
     * kept in two separate fields.
     */
    @ApiModelProperty(name = "visibilityStrategyName", value = " 可见性策略器")
    private String visibilityStrategyName;

    @ApiModelProperty(name = "operator", value = " 操作符")
    private String operator;

    /**
     * Kept as a plain string, with no parsing or type check in this class.
     */
    @ApiModelProperty(name = "value", value = " 操作值")
    private String value;

    /**
     * required = true affects only the generated API documentation; the setter still accepts any
     * value, including null.
     */
    @ApiModelProperty(name = "strategySystemName", value = " 可见性策略器所属系统", required = true)
    private String strategySystemName;

    public String getStrategySystemName() {
        return strategySystemName;
    }

    public void setStrategySystemName(String strategySystemName) {
        this.strategySystemName = strategySystemName;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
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
