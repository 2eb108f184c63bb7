/*
 * JPA entity stored in table engine_mars_auth, one row per data-authority setting, with tenant and
 * operator fields inherited from TenantOpEntity. Text columns carry explicit VARCHAR2 definitions,
 * which the provider uses verbatim when it generates the schema, so length and columnDefinition
 * must be changed together. Selected items live in MarsAuthorityDetailEntity rows that point back
 * through their marsAuthority field; this class only reads that link.
 */
package com.torvevio.nebula.mars.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 数据权限设定：某一个列表（listCode）在某一种业务范围（scopeKey）下的数据权限，其选定的数据权限项目见marsSelectDetails
 */
@ApiModel(value = "MarsAuthorityEntity", description = "数据权限设定")
@Entity
@Table(name = "engine_mars_auth")
public class MarsAuthorityEntity extends TenantOpEntity {

    /**
     * Fixed so that serialized instances stay readable after the class changes; altering it breaks
     * deserializing earlier forms.
     */
    private static final long serialVersionUID = 4187524735530867521L;

    /**
     * Required and at most 128 characters, shorter than the 225 used by the other text columns.
     */
    @ApiModelProperty(name = "code", value = "数据权限业务编号（租户内唯一）", required = true)
    @Column(name = "code", length = 128, nullable = false, columnDefinition = "VARCHAR2(128)")
    private String code;

    @ApiModelProperty(name = "name", value = "数据权限名称", required = true)
    @Column(name = "name", length = 225, nullable = false, columnDefinition = "VARCHAR2(225)")
    private String name;

    @ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项编号", required = true)
    @Column(name = "list_code", length = 225, nullable = false, columnDefinition = "VARCHAR2(225)")
    private String listCode;

    @ApiModelProperty(name = "listName", value = "数据权限绑定的列表页面项名称")
    @Column(name = "list_name", length = 225, columnDefinition = "VARCHAR2(225)")
    private String listName;

    @ApiModelProperty(name = "competenceCode", value = "数据权限绑定的功能业务编号", required = true)
    @Column(name = "competence_code", length = 225, nullable = false, columnDefinition = "VARCHAR2(225)")
    private String competenceCode;

    @ApiModelProperty(name = "competenceName", value = "数据权限绑定的功能名称")
    @Column(name = "competence_name", length = 225, columnDefinition = "VARCHAR2(225)")
    private String competenceName;

    @ApiModelProperty(name = "scopeKey", value = "业务范围注册器的key", required = true)
    @Column(name = "scope_key", length = 225, nullable = false, columnDefinition = "VARCHAR2(225)")
    private String scopeKey;

    /**
     * One string holds all selected values joined by commas, e.g. values A and B are stored as
     * "A,B". MarsAuthorityDto and MarsAuthority carry the same data as a String[], and the whole
     * text must fit in 1024 characters.
     */
    @ApiModelProperty(name = "scopeValues", value = "业务范围的选定值，多个以“,”分割")
    @Column(name = "scope_values", length = 1024, columnDefinition = "VARCHAR2(1024)")
    private String scopeValues;

    /**
     * Boxed Integer but mapped non-null, so it must be set before insert or the database rejects
     * the row.
     */
    @ApiModelProperty(name = "status", value = "状态：1有效；0无效")
    @Column(name = "status", nullable = false, columnDefinition = "INT")
    private Integer status;

    /**
     * Rules counted by the combining expression of a list are the ones with defaultScope false.
     */
    @ApiModelProperty(name = "defaultScope", value = "是否为默认业务范围的数据权限")
    @Column(name = "default_scope", nullable = false)
    private Boolean defaultScope = Boolean.FALSE;

    /**
     * Lazy, so reading it needs an open persistence context. Because mappedBy makes the detail
     * side the owner, adding to this set alone writes nothing.
     */
    @ApiModelProperty(name = "marsSelectDetails", value = "已选定的数据权限项目")
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "marsAuthority")
    private Set<MarsAuthorityDetailEntity> marsSelectDetails;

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

    public String getScopeValues() {
        return scopeValues;
    }

    public void setScopeValues(String scopeValues) {
        this.scopeValues = scopeValues;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getDefaultScope() {
        return defaultScope;
    }

    /**
     * New instances start at FALSE, which meets the non-null column; null passed here would not.
     */
    public void setDefaultScope(Boolean defaultScope) {
        this.defaultScope = defaultScope;
    }

    public Set<MarsAuthorityDetailEntity> getMarsSelectDetails() {
        return marsSelectDetails;
    }

    /**
     * Replacing the set does not change which details point at this row, since each detail owns
     * the link.
     */
    public void setMarsSelectDetails(Set<MarsAuthorityDetailEntity> marsSelectDetails) {
        this.marsSelectDetails = marsSelectDetails;
    }
}
