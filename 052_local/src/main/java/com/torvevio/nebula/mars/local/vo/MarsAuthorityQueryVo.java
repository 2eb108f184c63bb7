/*
 * Plain bean extending TenantOpVo that serves both as the filter and as one result row of the
 * paged authority list. Its scalar fields share names and types with MarsAuthorityEntity's fields.
 * scopeName and the two select-mode arrays have no column in that entity, and scopeValues,
 * defaultScope and the detail set are left out.
 */
package com.torvevio.nebula.mars.local.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 数据权限设定的分页查询：查询条件（code、name、competenceName、listName）和查询结果的一行
 */
@ApiModel(value = "MarsAuthorityQueryVo", description = "数据权限设定的分页查询条件和结果")
public class MarsAuthorityQueryVo extends TenantOpVo {

    /**
     * Fixed serialization version; change it only when earlier serialized forms must stop
     * deserializing.
     */
    private static final long serialVersionUID = -1618845196372914233L;

    /**
     * Same type as MarsAuthorityEntity.code, but nothing here limits a filter value to 128
     * characters.
     */
    @ApiModelProperty(name = "code", value = "数据权限业务编号（精确匹配）")
    private String code;

    @ApiModelProperty(name = "name", value = "数据权限名称（模糊匹配）")
    private String name;

    @ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项编号")
    private String listCode;

    @ApiModelProperty(name = "listName", value = "数据权限绑定的列表页面项名称（模糊匹配）")
    private String listName;

    @ApiModelProperty(name = "competenceCode", value = "数据权限绑定的功能业务编号")
    private String competenceCode;

    @ApiModelProperty(name = "competenceName", value = "数据权限绑定的功能名称（模糊匹配）")
    private String competenceName;

    @ApiModelProperty(name = "scopeKey", value = "业务范围注册器的key")
    private String scopeKey;

    /**
     * Has no counterpart in MarsAuthorityEntity, so a row built from the entity alone leaves it
     * null.
     */
    @ApiModelProperty(name = "scopeName", value = "业务范围注册器的名称")
    private String scopeName;

    /**
     * Boxed so that a filter can leave it unset, while the entity's status column never holds
     * null.
     */
    @ApiModelProperty(name = "status", value = "状态：1有效；0无效")
    private Integer status;

    /**
     * Arrays rather than a Set, so order and duplicates are kept as given.
     */
    @ApiModelProperty(name = "selectModeKeys", value = "已选定的数据权限项目的选择方式key")
    private String[] selectModeKeys;

    @ApiModelProperty(name = "selectModeNames", value = "已选定的数据权限项目的选择方式名称")
    private String[] selectModeNames;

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

    public String getListCode() {
        return listCode;
    }

    public void setListCode(String listCode) {
        this.listCode = listCode;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getCompetenceCode() {
        return competenceCode;
    }

    public void setCompetenceCode(String competenceCode) {
        this.competenceCode = competenceCode;
    }

    public String getCompetenceName() {
        return competenceName;
    }

    public void setCompetenceName(String competenceName) {
        this.competenceName = competenceName;
    }

    public String getScopeKey() {
        return scopeKey;
    }

    public void setScopeKey(String scopeKey) {
        this.scopeKey = scopeKey;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object.
     */
    public String[] getSelectModeKeys() {
        return selectModeKeys;
    }

    public void setSelectModeKeys(String[] selectModeKeys) {
        this.selectModeKeys = selectModeKeys;
    }

    public String[] getSelectModeNames() {
        return selectModeNames;
    }

    public void setSelectModeNames(String[] selectModeNames) {
        this.selectModeNames = selectModeNames;
    }
}
