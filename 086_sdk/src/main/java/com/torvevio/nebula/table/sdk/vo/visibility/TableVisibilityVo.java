/*
 * View object for one visibility rule tied to a template code. It holds a name, an int priority,
 * the condition expression in three string forms (plain, condition mapping and front-end JSON), a
 * calculation method and a list of components. TableVisibilityVoService.findByTemplateCode returns
 * a list of these.
 */
package com.torvevio.nebula.table.sdk.vo.visibility;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class TableVisibilityVo extends UuidOpVo {

    @ApiModelProperty(name = "visibilityName", value = "可见性名称")
    private String visibilityName;

    @ApiModelProperty(name = "templateCode", value = "页面编码")
    private String templateCode;

    /**
     * A primitive int, so an unset priority reads as 0 rather than null.
     */
    @ApiModelProperty(name = "templateCode", value = "可见性优先级")
    private int priority;

    @ApiModelProperty(name = "expressionStr", value = "可见性条件表达式整体")
    private String expressionStr;


    /**
     * One string describing how conditions relate; compare TableVisibilityConditionMappingDto,
     * which links a visibility id to a condition id.
     */
    @ApiModelProperty(name = "conditionMapping", value = "可见性条件表达式关系映射")
    private String conditionMapping;


    @ApiModelProperty(name = "expressionStr", value = "可见性条件表达式带前端JSON样式")
    private String expressionJson;

    /**
     * Kept as a plain string; no calculation happens in this class.
     */
    @ApiModelProperty(name = "expressionStr", value = "可见性条件表达式计算策略")
    private String calculationMethod;


    /**
     * Has no Swagger annotation, unlike the other fields, and stays null until setComponents runs.
     */
    private List<TableVisibilityComponentVo> components;

    public String getConditionMapping() {
        return conditionMapping;
    }

    public void setConditionMapping(String conditionMapping) {
        this.conditionMapping = conditionMapping;
    }

    public String getExpressionJson() {
        return expressionJson;
    }

    public void setExpressionJson(String expressionJson) {
        this.expressionJson = expressionJson;
    }

    public String getVisibilityName() {
        return visibilityName;
    }

    public void setVisibilityName(String visibilityName) {
        this.visibilityName = visibilityName;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getExpressionStr() {
        return expressionStr;
    }

    public void setExpressionStr(String expressionStr) {
        this.expressionStr = expressionStr;
    }

    public String getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(String calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public List<TableVisibilityComponentVo> getComponents() {
        return components;
    }

    public void setComponents(List<TableVisibilityComponentVo> components) {
        this.components = components;
    }
}
