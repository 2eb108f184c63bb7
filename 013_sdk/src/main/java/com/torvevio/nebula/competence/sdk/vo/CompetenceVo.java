/*
 * Holds one function entry: its code and display text, status, order, icon, roles, buttons, and
 * its place in a tree linked through parentCode and the nested children list. Each field except
 * serialVersionUID has a plain setter and getter with no checks, and collections are stored and
 * returned as the same references.
 */
package com.torvevio.nebula.competence.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Set;

/**
 * 系统功能信息的VO描述
 */
@ApiModel("系统功能信息的VO描述")
public class CompetenceVo extends UuidOpVo {

  private static final long serialVersionUID = 6522110622806450504L;
  @ApiModelProperty(value = "功能类型: 功能类型来源于具体的功能处理模块的注册信息")
  private String type;
  /**
   * The three string fields start as empty strings, so their getters return "" rather than null
   * until a setter passes null.
   */
  @ApiModelProperty(value = "功能编码")
  private String code = "";
  @ApiModelProperty(value = "功能备注（功能中文名）")
  private String comment = "";
  @ApiModelProperty(value = "所有上级功能备注（功能中文名）")
  private String parentCodeAllComment = "";
  @ApiModelProperty(value = "当前功能项是否显示在菜单树中")
  private Integer viewItem = 0;
  /**
   * Starts at 1, the normal state in the property description, so a new entry counts as enabled
   * unless set to 0.
   */
  @ApiModelProperty(value = "功能状态1正常, 0禁用（枚举）.")
  private Integer tstatus = 1;
  /**
   * A new entry gets 10000 until a sort index is set.
   */
  @ApiModelProperty(value = "功能排序信息")
  private Integer sortIndex = 10000;
  @ApiModelProperty(value = "图表标识")
  private String icon = "";
  /**
   * Held as a set, so a role code added twice is kept once; null until set.
   */
  @ApiModelProperty(value = "关联的角色使用“|”分割")
  private Set<String> roleCodes;
  @ApiModelProperty(value = "权限对应的按钮")
  private List<ButtonVo> buttons;
  /**
   * Nothing here keeps parentCode and the children list in step; whoever builds the tree must set
   * both.
   */
  @ApiModelProperty(value = "当前功能对应的父级功能业务编号信息")
  private String parentCode;
  @ApiModelProperty(value = "功能下级")
  private List<CompetenceVo> children;

  public void setType(String type) {
    this.type = type;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setParentCodeAllComment(String parentCodeAllComment) {
    this.parentCodeAllComment = parentCodeAllComment;
  }

  public void setViewItem(Integer viewItem) {
    this.viewItem = viewItem;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setRoleCodes(Set<String> roleCodes) {
    this.roleCodes = roleCodes;
  }

  public void setButtons(List<ButtonVo> buttons) {
    this.buttons = buttons;
  }

  public void setParentCode(String parentCode) {
    this.parentCode = parentCode;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show up in this entry.
   */
  public void setChildren(List<CompetenceVo> children) {
    this.children = children;
  }

  public String getType() {
    return type;
  }

  public String getCode() {
    return code;
  }

  public String getComment() {
    return comment;
  }

  public String getParentCodeAllComment() {
    return parentCodeAllComment;
  }

  public Integer getViewItem() {
    return viewItem;
  }

  public Integer getTstatus() {
    return tstatus;
  }

  public Integer getSortIndex() {
    return sortIndex;
  }

  public String getIcon() {
    return icon;
  }

  public Set<String> getRoleCodes() {
    return roleCodes;
  }

  public List<ButtonVo> getButtons() {
    return buttons;
  }

  public String getParentCode() {
    return parentCode;
  }

  public List<CompetenceVo> getChildren() {
    return children;
  }
}
