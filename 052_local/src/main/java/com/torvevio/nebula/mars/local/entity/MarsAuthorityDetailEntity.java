/*
 * JPA entity for the table engine_mars_auth_detail, with one row for each selection item chosen
 * within a data-authority setting. Each row must point to its owning MarsAuthorityEntity through
 * the non-null mars_authority_id column. It records the chosen mode's group code and key together
 * with the chosen values as one raw comma-separated string. Access is through plain getters and
 * setters, with no validation or conversion.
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
    value = "MarsAuthorityDetailEntity",
    description = "某个数据权限已选定的某条具体数据权限项目")
@Entity
@Table(name = "engine_mars_auth_detail")
public class MarsAuthorityDetailEntity extends UuidEntity {

    /**
     * Serialization version id for this Serializable entity.
     */
    private static final long serialVersionUID = -7501978302245055004L;

    /**
     * Lazy many-to-one link to the owning setting; the parent is only loaded when the getter is
     * accessed within an open persistence context, and saving without it fails on the NOT NULL
     * constraint.
     */
    @ApiModelProperty(
        name = "marsAuthority",
        value = "对应的数据权限设定",
        required = true)
    @ManyToOne(fetch = FetchType.LAZY, targetEntity = MarsAuthorityEntity.class)
    @JoinColumn(name = "mars_authority_id", nullable = false, columnDefinition = "VARCHAR2(255)")
    private MarsAuthorityEntity marsAuthority;

    /**
     * Stores the group code of the chosen selection mode, the same grouping the register
     * controller queries by group code.
     */
    @ApiModelProperty(
        name = "selectModeGroupCode",
        value = "数据权限选择项已确定的“分组编号”")
    @Column(name = "select_mode_group_code", length = 225, columnDefinition = "VARCHAR2(225)")
    private String selectModeGroupCode;

    /**
     * Stores the key of the chosen selection mode, the value used to look up a single mode by key.
     */
    @ApiModelProperty(
        name = "selectModeKey",
        value = "数据权限选择项已确定的“选择方式key”信息")
    @Column(name = "select_mode_key", length = 225, columnDefinition = "VARCHAR2(225)")
    private String selectModeKey;

    /**
     * Values are kept unconverted as text joined with commas, limited to 1024 characters, and may
     * be null when the mode's value is dynamic and resolved at query time.
     */
    @ApiModelProperty(
        name = "selectModeValues",
        value = "数据权限选择项已选择的值信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值")
    @Column(name = "select_mode_values", length = 1024, nullable = true, columnDefinition = "VARCHAR2(1024)")
    private String selectModeValues;

    public MarsAuthorityEntity getMarsAuthority() {
        return marsAuthority;
    }

    public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
        this.marsAuthority = marsAuthority;
    }

    public String getSelectModeGroupCode() {
        return selectModeGroupCode;
    }

    public void setSelectModeGroupCode(String selectModeGroupCode) {
        this.selectModeGroupCode = selectModeGroupCode;
    }

    public String getSelectModeKey() {
        return selectModeKey;
    }

    public void setSelectModeKey(String selectModeKey) {
        this.selectModeKey = selectModeKey;
    }

    public String getSelectModeValues() {
        return selectModeValues;
    }

    public void setSelectModeValues(String selectModeValues) {
        this.selectModeValues = selectModeValues;
    }

}
