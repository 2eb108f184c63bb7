/*
 * JPA entity for the table engine_mars_auth_exc_field_d, with one row for each field hidden from
 * display under a data-authority setting. Each row must reference its owning MarsAuthorityEntity
 * through the non-null mars_authority_id column and holds the field's business code. It has plain
 * getters and setters only.
 */
package com.torvevio.nebula.mars.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@ApiModel(
    value = "MarsAuthorityExcludedFieldDetailEntity",
    description = "某个数据权限设定中已被排除显示的字段信息")
@Entity
@Table(name = "engine_mars_auth_exc_field_d")
public class MarsAuthorityExcludedFieldDetailEntity extends UuidEntity {

    /**
     * Serialization version id for this Serializable entity.
     */
    private static final long serialVersionUID = -7501978302245055004L;

    /**
     * Lazy many-to-one link to the owning setting; the NOT NULL join column means a row cannot be
     * saved without it.
     */
    @ApiModelProperty(
        name = "marsAuthority",
        value = "对应的数据权限设定",
        required = true)
    @ManyToOne(fetch = FetchType.LAZY, targetEntity = MarsAuthorityEntity.class)
    @JoinColumn(name = "mars_authority_id", nullable = false, columnDefinition = "VARCHAR2(255)")
    private MarsAuthorityEntity marsAuthority;

    /**
     * Business code of the field to exclude, up to 225 characters; one row is stored for each
     * excluded field.
     */
    @ApiModelProperty(
        name = "excludedField",
        value = "已被排除显示的字段业务编号")
    @Column(name = "excluded_field", length = 225, columnDefinition = "VARCHAR2(225)")
    private String excludedField;

    public MarsAuthorityEntity getMarsAuthority() {
        return marsAuthority;
    }

    public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
        this.marsAuthority = marsAuthority;
    }

    public String getExcludedField() {
        return excludedField;
    }

    public void setExcludedField(String excludedField) {
        this.excludedField = excludedField;
    }
}
