/*
 * Describes one function or menu item in engine_competence. It is mapped for both JPA and
 * MyBatis-Plus, so renaming a column such as type_s or comment_desc means changing both the
 * @Column and the @TableField. Items form a tree through parentId and parentCode, which are null
 * for a top-level item. The composite index on parent_id, view_item and sort_index supports
 * listing the visible children of a parent in order. Role grants and button links are inverse
 * sides owned by CompetenceRoleMappingEntity and ButtonEntity, so changing those sets here writes
 * nothing. Defaults are: not shown in the menu (0), status 1, sort index 100, and empty code,
 * comment and icon.
 */
package com.torvevio.nebula.competence.local.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 系统功能信息的数据持久层描述
 * <br/>type，类型信息
 * <br/>tstatus，功能状态信息
 */
@ApiModel(
    value = "CompetenceEntity",
    description = "系统功能信息的数据持久层描述"
)
@Entity
@Table(
		name = "engine_competence", 
		indexes = {
				@Index(name = "engine_competence_idx1", columnList = "parent_id,view_item,sort_index"),
				@Index(name = "engine_competence_idx2", columnList = "parent_id")
		}
)
public class CompetenceEntity extends UuidOpEntity {

    private static final long serialVersionUID = -7742962048681654604L;
    
    /** 菜单分类或者页面功能分类 */
    @ApiModelProperty(name = "type", value = "菜单类型")
    @Column(name = "type_s", nullable = true, columnDefinition = "VARCHAR2(64)")
    @TableField(value = "type_s")
    private String type;

    /** 菜单编码 */
    @ApiModelProperty(name = "code", value = "菜单编码")
    @Column(name = "code", nullable = true, unique = true, columnDefinition = "VARCHAR2(255)")
    @TableField(value = "code")
    private String code = "";

    /** 功能备注 */
    @ApiModelProperty(name = "comment", value = "备注", required = true)
    @Column(name = "comment_desc", nullable = false, length = 1024, columnDefinition = "VARCHAR2(1024)")
    @TableField("comment_desc")
    private String comment = "";

    /** 当前功能项是否显示在菜单树中 */
    @ApiModelProperty(
        name = "viewItem",
        value = "当前功能项是否显示在菜单树中 1：显示的菜单树；0：不显示在菜单树",
        required = true
    )
    @Column(name = "view_item", nullable = false, columnDefinition = "INT")
    @TableField("view_item")
    private Integer viewItem = 0;

    /** 功能状态 */
    @ApiModelProperty(name = "tstatus", value = "状态 1正常, 0禁用（枚举）", required = true)
    @Column(name = "tstatus", nullable = false, columnDefinition = "INT")
    @TableField("tstatus")
    private Integer tstatus = 1;
    
    /** 排序序号 */
    @Column(name = "sort_index", nullable = false, columnDefinition = "INT")
    @TableField("sort_index")
    private Integer sortIndex = 100;
    
    /** 图标 */
    @Column(name = "icon", length = 512, nullable = true, columnDefinition = "VARCHAR2(512)")
    @TableField("icon")
    private String icon = "";
    
    /** 当前功能对应的父级功能，注意可能没有。如果没有父级功能，说明当前这个功能可能就是一个最顶级的父级功能 */
    @ApiModelProperty(
        name = "parent",
        value = "当前功能对应的父级功能，注意可能没有。如果没有父级功能，说明当前这个功能可能就是一个最顶级的父级功能",
        required = false,
        hidden = true
    )
    @Column(name = "parent_id", nullable = true, columnDefinition = "VARCHAR2(36)")
    private String parentId;
    
    // Holds the parent's code alongside parentId so the tree can also be walked by code. Nothing
    // here keeps the two in step, so set both when re-parenting.
    @ApiModelProperty(
        name = "parent",
        value = "当前功能对应的父级功能，注意可能没有。如果没有父级功能，说明当前这个功能可能就是一个最顶级的父级功能",
        required = false,
        hidden = true
    )
    @Column(name = "parent_code", nullable = true, columnDefinition = "VARCHAR2(255)")
    @TableField("parent_code")
    private String parentCode;

    /** 当前功能关联的角色列表，用于控制登录用户可以看到的功能项信息 */
    @ApiModelProperty(name = "roleMappings", value = "状态 1正常, 0禁用（枚举）", required = false, hidden = true)
    @OneToMany(mappedBy = "competence")
    private Set<CompetenceRoleMappingEntity> roleMappings;
    
    // This is the inverse of ButtonEntity's competences field, so add or remove links there. Edits
    // made only to this set are not persisted.
    @ApiModelProperty(name = "buttons", value = "权限对应的按钮信息", required = false, hidden = true)
    @ManyToMany(mappedBy = "competences")
    private Set<ButtonEntity> buttons;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    // The code column is unique, so saving a second item with an equal code fails at the database.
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

    // Per the schema note, 1 shows the item in the menu tree and 0 hides it. The column is not
    // nullable, so null fails on save.
    public void setViewItem(Integer viewItem) {
        this.viewItem = viewItem;
    }

    public Integer getTstatus() {
        return tstatus;
    }

    // Per the schema note, 1 means normal and 0 means disabled. The column is not nullable.
    public void setTstatus(Integer tstatus) {
        this.tstatus = tstatus;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    // Orders siblings under the same parent through the parent_id, view_item, sort_index index.
    // The column is not nullable and defaults to 100.
    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getParentId() {
        return parentId;
    }

    // Null marks a top-level item. The parent is stored as a plain id string rather than an entity
    // reference, so no existence check applies here.
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public Set<CompetenceRoleMappingEntity> getRoleMappings() {
        return roleMappings;
    }

    // Replacing this set does not add or remove mapping rows, because the rows are written from
    // CompetenceRoleMappingEntity.competence.
    public void setRoleMappings(Set<CompetenceRoleMappingEntity> roleMappings) {
        this.roleMappings = roleMappings;
    }

    public Set<ButtonEntity> getButtons() {
        return buttons;
    }

    public void setButtons(Set<ButtonEntity> buttons) {
        this.buttons = buttons;
    }
}
