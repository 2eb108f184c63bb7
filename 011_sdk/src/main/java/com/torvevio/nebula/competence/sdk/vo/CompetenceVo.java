/*
 * Abstract value object describing one system competence, with Swagger ApiModel annotations
 * documenting each property. An instance names its parent through parentCode and holds child
 * competences in children, so instances can form a tree. Every property is a plain getter/setter
 * pair with no validation. Most scalar fields start with non-null defaults, while type, parentCode
 * and the collections start null.
 */
package com.torvevio.nebula.competence.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;
import com.torvevio.nebula.competence.sdk.constant.Constants;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;

@ApiModel("系统功能信息的VO描述")
public abstract class CompetenceVo extends UuidOpVo {

    /**
     * Fixed value, so Java serialization stays compatible for as long as the field layout does not
     * change.
     */
    private static final long serialVersionUID = 6522110622806450504L;
    @ApiModelProperty("功能类型: 功能类型来源于具体的功能处理模块的注册信息")
    private String type;
    @ApiModelProperty("功能编码")
    private String code = "";
    @ApiModelProperty("功能备注（功能中文名）")
    private String comment = "";
    @ApiModelProperty("所有上级功能备注（功能中文名）")
    private String parentCodeAllComment = "";
    @ApiModelProperty("功能项是否显示在菜单树中")
    private Integer viewItem = 0;
    @ApiModelProperty("功能状态")
    private Integer tstatus = 1;
    @ApiModelProperty("功能排序信息")
    private Integer sortIndex = Constants.DEFAULT_COMPETENCE_SORT_INDEX;
    @ApiModelProperty("图表标识")
    private String icon = "";
    @ApiModelProperty("关联的角色")
    private Set<String> roleCodes;
    @ApiModelProperty("权限对应的按钮")
    private List<ButtonVo> buttons;
    @ApiModelProperty("当前功能对应的父级功能业务编号信息")
    private String parentCode;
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

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this object's subtree.
     */
    public List<CompetenceVo> getChildren() {
        return children;
    }

    /**
     * Keeps the passed reference without copying; later changes to that list show up here.
     */
    public void setChildren(List<CompetenceVo> children) {
        this.children = children;
    }

    public String getParentCodeAllComment() {
        return parentCodeAllComment;
    }

    public void setParentCodeAllComment(String parentCodeAllComment) {
        this.parentCodeAllComment = parentCodeAllComment;
    }
}
