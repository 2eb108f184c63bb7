/*
 * Describes one competence as a node in a tree: each row may point to a parent, and its children
 * are the rows pointing back at it. Each node carries display fields (type, code, comment, icon,
 * sort order) plus a status and a menu-visibility flag. Role bindings and buttons are inverse
 * associations, so those links are written through CompetenceRoleMappingEntity and ButtonEntity
 * rather than from here. The table index on parent_id, view_item and sort_index matches listing a
 * parent's visible children in order.
 */
package com.torvevio.nebula.competence.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 系统功能信息的数据持久层描述
 * <p>
 * 继承于
 * <ul>
 * <li>{@link UuidOpEntity}
 *
 */
@ApiModel(value = "CompetenceEntity", description = "系统功能信息的数据持久层描述")
@Entity
@Table(name = "engine_competence", indexes = { @Index(columnList = "parent_id,view_item,sort_index") })
public class CompetenceEntity extends UuidOpEntity {

  private static final long serialVersionUID = -7742962048681654604L;

  /**
   * 功能类型
   */
  @ApiModelProperty(name = "type", value = "菜单类型")
  @Column(name = "type_s", nullable = true, columnDefinition = "varchar(64) COMMENT '功能类型: 功能类型来源于具体的功能处理模块的注册信息'")
  private String type;

  /**
   * 功能编号
   */
  @ApiModelProperty(name = "code", value = "菜单编码")
  @Column(name = "code", nullable = true, unique = true, columnDefinition = "varchar(255) COMMENT '菜单编码'")
  private String code = "";

  /**
   * 功能备注（功能中文名）
   */
  @ApiModelProperty(name = "comment", value = "备注", required = true)
  @Column(name = "comment_desc", nullable = false, length = 1024, columnDefinition = "varchar(1024) COMMENT '功能备注（功能中文名）'")
  private String comment = "";

  /**
   * 当前功能项是否显示在菜单树中
   */
  @ApiModelProperty(name = "viewItem", value = "当前功能项是否显示在菜单树中 1：显示的菜单树；0：不显示在菜单树", required = true)
  @Column(name = "view_item", nullable = false, columnDefinition = "int(11) COMMENT '当前功能项是否显示在菜单树中 1：显示的菜单树；0：不显示在菜单树'")
  private Integer viewItem = Integer.valueOf(0);

  /**
   * 状态
   */
  @ApiModelProperty(name = "tstatus", value = "状态 1正常, 0禁用（枚举）", required = true)
  @Column(name = "tstatus", nullable = false, columnDefinition = "int(11) COMMENT '状态 1正常, 0禁用（枚举）'")
  private Integer tstatus = Integer.valueOf(1);

  /**
   * 功能排序信息
   */
  @Column(name = "sort_index", nullable = false, columnDefinition = "int(11) COMMENT '功能排序信息，数字越大排序越靠后'")
  private Integer sortIndex = Integer.valueOf(100);

  /**
   * 图表标识
   */
  @Column(name = "icon", length = 512, nullable = true, columnDefinition = "varchar(512) COMMENT '图表标识'")
  private String icon = "";

  /**
   * 当前功能对应的父级功能
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "parent_id", nullable = true, columnDefinition = "varchar(255) COMMENT '当前功能对应的父级功能'")
  @ApiModelProperty(name = "parent", value = "当前功能对应的父级功能，注意可能没有。如果没有父级功能，说明当前这个功能可能就是一个最顶级的父级功能", required = false, hidden = true)
  private CompetenceEntity parent;

  /**
   * 当前功能对应的子级功能
   */
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "parent")
  @OrderBy(value = "sortIndex asc")
  @ApiModelProperty(value = "菜单下级")
  private Set<CompetenceEntity> children;

  /**
   * 当前功能对应的角色绑定信息
   */
  @OneToMany(mappedBy = "competence")
  @ApiModelProperty(name = "roleMappings", value = "状态 1正常, 0禁用（枚举）", required = false, hidden = true)
  private Set<CompetenceRoleMappingEntity> roleMappings;

  /**
   * 权限对应的按钮信息
   */
  @ManyToMany(mappedBy = "competences")
  @ApiModelProperty(name = "buttons", value = "权限对应的按钮信息", required = false, hidden = true)
  private Set<ButtonEntity> buttons;

  public String getType() {
    return this.type;
  }

  // type is nullable and declared as varchar(64).
  public void setType(String type) {
    this.type = type;
  }

  public String getCode() {
    return code;
  }

  // code is declared unique but nullable, holds up to 255 characters, and starts as an empty
  // string rather than null.
  public void setCode(String code) {
    this.code = code;
  }

  public Integer getViewItem() {
    return viewItem;
  }

  // viewItem is stored as an integer: 1 shows the item in the menu tree and 0 hides it. The column
  // is not null and defaults to 0.
  public void setViewItem(Integer viewItem) {
    this.viewItem = viewItem;
  }

  public Integer getTstatus() {
    return tstatus;
  }

  // tstatus is 1 for normal and 0 for disabled according to the column comment. It is not null and
  // defaults to 1.
  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public Integer getSortIndex() {
    return sortIndex;
  }

  // Larger values sort later, and the default is 100. Children are read in ascending sortIndex, so
  // siblings with 10, 100 and 50 come back as 10, 50, 100.
  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }

  public String getIcon() {
    return icon;
  }

  // icon holds up to 512 characters, is nullable, and starts as an empty string.
  public void setIcon(String icon) {
    this.icon = icon;
  }

  public CompetenceEntity getParent() {
    return parent;
  }

  // This field is the owning side of the parent/children pair, so parent_id is written from here.
  // A null parent marks a top-level competence.
  public void setParent(CompetenceEntity parent) {
    this.parent = parent;
  }

  public Set<CompetenceEntity> getChildren() {
    return children;
  }

  // children is mapped by parent, so replacing or editing this set alone does not change parent_id
  // in the table.
  public void setChildren(Set<CompetenceEntity> children) {
    this.children = children;
  }

  public Set<CompetenceRoleMappingEntity> getRoleMappings() {
    return roleMappings;
  }

  // roleMappings is mapped by competence on CompetenceRoleMappingEntity, so adding to this set
  // alone stores no binding.
  public void setRoleMappings(Set<CompetenceRoleMappingEntity> roleMappings) {
    this.roleMappings = roleMappings;
  }

  public Set<ButtonEntity> getButtons() {
    return buttons;
  }

  // The owning side of this many-to-many is the competences field of ButtonEntity, so buttons are
  // linked through that entity.
  public void setButtons(Set<ButtonEntity> buttons) {
    this.buttons = buttons;
  }

  public String getComment() {
    return comment;
  }

  // comment is not nullable, limited to 1024 characters, and defaults to the empty string.
  public void setComment(String comment) {
    this.comment = comment;
  }
}
