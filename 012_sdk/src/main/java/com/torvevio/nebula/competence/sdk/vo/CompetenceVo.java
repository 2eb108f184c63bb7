/*
 * Abstract data holder for a function or menu entry, built on UuidOpVo; concrete subclasses come
 * from each CompetenceRegister through getCompetenceClass and cloneCompetence. Besides type, code,
 * comment and icon it carries menu data (viewItem, tstatus, sortIndex, parentCode), the role codes
 * it is bound to, its buttons and its children. A tree is formed by nesting CompetenceVo lists
 * under a parent, with parentCode pointing back up. Accessors are plain get/set pairs with no
 * checks.
 */
package com.torvevio.nebula.competence.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;

/**
 * 系统功能权限的VO对象定义
 * 当前的类对象描述的都是功能相关的内容，包含功能项所拥有的按钮的操作内容信息
 *
 */
@ApiModel("系统功能信息的VO描述")
public abstract class CompetenceVo extends UuidOpVo {

    /**
     * Changing this value stops Java serialization from reading instances written with the old
     * value.
     */
    private static final long serialVersionUID = 6522110622806450504L;

    @ApiModelProperty("功能类型: 功能类型来源于具体的功能处理模块的注册信息")
    private String type;

    @ApiModelProperty("功能编码")
    private String code = "";

    @ApiModelProperty("功能备注（功能中文名）")
    private String comment = "";

    /**
     * Stored as an Integer that starts at 0, while the finders of CompetenceVoService take
     * viewItem as a Boolean.
     */
    @ApiModelProperty("功能项是否显示在菜单树中")
    private Integer viewItem = 0;

    /**
     * Starts at 1; CompetenceVoService.updateStatus takes a Boolean, while its finders take an
     * Integer status.
     */
    @ApiModelProperty("功能状态")
    private Integer tstatus = 1;

    /**
     * Same value as Constants.DEFAULT_COMPETENCE_SORT_INDEX but written as a literal, so changing
     * the constant leaves this default at 100.
     */
    @ApiModelProperty("功能排序信息")
    private Integer sortIndex = 100;

    @ApiModelProperty("图表标识")
    private String icon = "";

    @ApiModelProperty("关联的角色")
    private Set<String> roleCodes;

    /**
     * Elements are typed as the abstract ButtonVo, so each one is a register-specific subclass;
     * ButtonVo.competenceCodes records the same link from the other side.
     */
    @ApiModelProperty("权限对应的按钮")
    private List<ButtonVo> buttons;

    @ApiModelProperty("当前功能对应的父级功能业务编号信息")
    private String parentCode;

    /**
     * Nothing here keeps children and parentCode consistent: adding a child does not set its
     * parentCode.
     */
    @ApiModelProperty("功能下级")
    private List<CompetenceVo> children;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getViewItem() {
        return viewItem;
    }

    public void setViewItem(Integer viewItem) {
        this.viewItem = viewItem;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Set<String> getRoleCodes() {
        return roleCodes;
    }

    public void setRoleCodes(Set<String> roleCodes) {
        this.roleCodes = roleCodes;
    }

    public List<ButtonVo> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonVo> buttons) {
        this.buttons = buttons;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public List<CompetenceVo> getChildren() {
        return children;
    }

    public void setChildren(List<CompetenceVo> children) {
        this.children = children;
    }
}
