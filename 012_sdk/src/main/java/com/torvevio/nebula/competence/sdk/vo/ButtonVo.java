/*
 * Abstract data holder for a page button, built on UuidOpVo; concrete subclasses come from each
 * CompetenceRegister through getButtonClass and cloneButton. It carries identity (type, code,
 * name), display data (description, icon, method), two Boolean flags, and two code sets that link
 * the button to roles and to competences. Accessors are plain get/set pairs with no checks.
 */
package com.torvevio.nebula.competence.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

/**
 * 页面按钮的VO信息封装类
 *
 */
@ApiModel(description = "页面按钮VO")
public abstract class ButtonVo extends UuidOpVo {
    /**
     * 添加自定义序列化
     */
    private static final long serialVersionUID = 4062156096955309391L;

    @ApiModelProperty("功能类型: 功能类型来源于具体的功能处理模块的注册信息")
    private String type;

    /**
     * The API text speaks of buttonCode, but the property these accessors expose is code, the same
     * key ButtonVoService uses in findByCode and deleteByCode.
     */
    @ApiModelProperty("按钮编码（21-11-10之前叫code，但前端说他们要保留code，所以这里用buttonCode）")
    private String code;

    @ApiModelProperty("按钮名称")
    private String name;

    @ApiModelProperty(name = "buttonDesc", value = "按钮说明")
    private String buttonDesc;

    /**
     * Starts as an empty string, so getIcon returns null only if null is set explicitly.
     */
    @ApiModelProperty("图表标识")
    private String icon = "";

    @ApiModelProperty("按钮方法类型")
    private String buttonMethod;

    /**
     * Wrapper type, so it is null until set, and callers that unbox it must check first.
     */
    @ApiModelProperty(name = "system", value = "是否是系统按钮")
    private Boolean system;

    @ApiModelProperty("按钮是否有效")
    private Boolean effective;

    /**
     * Null until set; the setter keeps the caller's set itself, so later changes to that set show
     * through this object.
     */
    @ApiModelProperty("关联的角色（多个）")
    private Set<String> roleCodes;

    /**
     * Holds the same link as CompetenceVo.buttons seen from the other side; nothing here keeps the
     * two in step.
     */
    @ApiModelProperty("关联的功能（多个）")
    private Set<String> competenceCodes;

    public String getButtonMethod() {
        return buttonMethod;
    }

    public void setButtonMethod(String buttonMethod) {
        this.buttonMethod = buttonMethod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }

    public Boolean getEffective() {
        return effective;
    }

    public void setEffective(Boolean effective) {
        this.effective = effective;
    }

    public Set<String> getRoleCodes() {
        return roleCodes;
    }

    public void setRoleCodes(Set<String> roleCodes) {
        this.roleCodes = roleCodes;
    }

    public Set<String> getCompetenceCodes() {
        return competenceCodes;
    }

    public void setCompetenceCodes(Set<String> competenceCodes) {
        this.competenceCodes = competenceCodes;
    }
}
