/*
 * Carries optional filter values for role lookups: a caller fills only the fields it wants to
 * filter on and leaves the rest null, so null means the value was not given. Each field is a plain
 * getter and setter pair with no validation and no copying. The equals, hashCode and toString
 * methods each read all eleven fields through the getters. Equality and hashing therefore follow
 * the current field values, so two instances holding the same filters are equal and hash alike,
 * but only while neither is changed.
 */
package com.torvevio.nebula.rbac.local.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * @description 角色实体的Dto对象，仅用于查询条件
 */
public class RoleConditionDto {

    @ApiModelProperty("租户编码")
    private String tenantCode;

    @ApiModelProperty("角色ID")
    private String id;

    @ApiModelProperty("不包含角色ID")
    private String neId;

    @ApiModelProperty("角色编码")
    private String roleCode;

    @ApiModelProperty("不包含角色编码")
    private String neRoleCode;

    @ApiModelProperty("角色名称")
    private String roleName;

    /**
     * Boxed so it can stay null when no status filter is given; a primitive int would silently
     * default to 0.
     */
    @ApiModelProperty("角色状态")
    private Integer status;

    @ApiModelProperty("已选择角色编码")
    private String selectedCode;

    /**
     * The single-value and list forms of the selected codes are separate fields, so setting one
     * does not fill the other; equals and hashCode treat each on its own.
     */
    @ApiModelProperty("已选择角色编码")
    private List<String> selectedCodeList;

    @ApiModelProperty("已选择角色ID")
    private String selectedId;

    /**
     * Same split as the selected codes: selectedId and selectedIds are stored and compared
     * independently.
     */
    @ApiModelProperty("已选择角色编码ID")
    private List<String> selectedIds;

    public String getTenantCode() {
        return tenantCode;
    }

    public String getId() {
        return id;
    }

    public String getNeId() {
        return neId;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public String getNeRoleCode() {
        return neRoleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller who changes it also changes
     * what this object's equals and hashCode see.
     */
    public List<String> getSelectedCodeList() {
        return selectedCodeList;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setNeId(final String neId) {
        this.neId = neId;
    }

    public void setRoleCode(final String roleCode) {
        this.roleCode = roleCode;
    }

    public void setNeRoleCode(final String neRoleCode) {
        this.neRoleCode = neRoleCode;
    }

    public void setRoleName(final String roleName) {
        this.roleName = roleName;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setSelectedCode(final String selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * Keeps the reference it is given, so later changes its owner makes to that list show through
     * here.
     */
    public void setSelectedCodeList(final List<String> selectedCodeList) {
        this.selectedCodeList = selectedCodeList;
    }

    public void setSelectedId(final String selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedIds(final List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Checks identity first, then type, then asks the other object's canEqual, so that a subclass
     * which overrides canEqual can refuse equality with a plain instance and keep the relation
     * symmetric. Fields are then compared one by one, stopping at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RoleConditionDto)) return false;
        final RoleConditionDto other = (RoleConditionDto) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        // Null-safe check: both null counts as equal and exactly one null fails. Otherwise
        // Integer.equals compares values, so two distinct Integer objects holding 1 match.
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$tenantCode = this.getTenantCode();
        final Object other$tenantCode = other.getTenantCode();
        if (this$tenantCode == null ? other$tenantCode != null : !this$tenantCode.equals(other$tenantCode))
            return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$neId = this.getNeId();
        final Object other$neId = other.getNeId();
        if (this$neId == null ? other$neId != null : !this$neId.equals(other$neId)) return false;
        final Object this$roleCode = this.getRoleCode();
        final Object other$roleCode = other.getRoleCode();
        if (this$roleCode == null ? other$roleCode != null : !this$roleCode.equals(other$roleCode)) return false;
        final Object this$neRoleCode = this.getNeRoleCode();
        final Object other$neRoleCode = other.getNeRoleCode();
        if (this$neRoleCode == null ? other$neRoleCode != null : !this$neRoleCode.equals(other$neRoleCode))
            return false;
        final Object this$roleName = this.getRoleName();
        final Object other$roleName = other.getRoleName();
        if (this$roleName == null ? other$roleName != null : !this$roleName.equals(other$roleName)) return false;
        final Object this$selectedCode = this.getSelectedCode();
        final Object other$selectedCode = other.getSelectedCode();
        if (this$selectedCode == null ? other$selectedCode != null : !this$selectedCode.equals(other$selectedCode))
            return false;
        final Object this$selectedCodeList = this.getSelectedCodeList();
        final Object other$selectedCodeList = other.getSelectedCodeList();
        // List.equals compares element by element in order, so two lists with the same codes in a
        // different order make the objects unequal.
        if (this$selectedCodeList == null ? other$selectedCodeList != null : !this$selectedCodeList.equals(other$selectedCodeList))
            return false;
        final Object this$selectedId = this.getSelectedId();
        final Object other$selectedId = other.getSelectedId();
        if (this$selectedId == null ? other$selectedId != null : !this$selectedId.equals(other$selectedId))
            return false;
        final Object this$selectedIds = this.getSelectedIds();
        final Object other$selectedIds = other.getSelectedIds();
        if (this$selectedIds == null ? other$selectedIds != null : !this$selectedIds.equals(other$selectedIds))
            return false;
        return true;
    }

    /**
     * Hook for subclasses: one that adds fields should override this to accept only its own type;
     * otherwise a base instance could equal a subclass instance that differs in those added
     * fields.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RoleConditionDto;
    }

    /**
     * Folds every field that equals compares into one int, starting from 1, multiplying by 59 at
     * each step and adding 43 for a null field, so equal objects always get the same hash.
     * Example: with status null the first step gives 1 * 59 + 43 = 102, and each later field
     * multiplies the running value by 59 before adding its own hash; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $tenantCode = this.getTenantCode();
        result = result * PRIME + ($tenantCode == null ? 43 : $tenantCode.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $neId = this.getNeId();
        result = result * PRIME + ($neId == null ? 43 : $neId.hashCode());
        final Object $roleCode = this.getRoleCode();
        result = result * PRIME + ($roleCode == null ? 43 : $roleCode.hashCode());
        final Object $neRoleCode = this.getNeRoleCode();
        result = result * PRIME + ($neRoleCode == null ? 43 : $neRoleCode.hashCode());
        final Object $roleName = this.getRoleName();
        result = result * PRIME + ($roleName == null ? 43 : $roleName.hashCode());
        final Object $selectedCode = this.getSelectedCode();
        result = result * PRIME + ($selectedCode == null ? 43 : $selectedCode.hashCode());
        final Object $selectedCodeList = this.getSelectedCodeList();
        result = result * PRIME + ($selectedCodeList == null ? 43 : $selectedCodeList.hashCode());
        final Object $selectedId = this.getSelectedId();
        result = result * PRIME + ($selectedId == null ? 43 : $selectedId.hashCode());
        final Object $selectedIds = this.getSelectedIds();
        result = result * PRIME + ($selectedIds == null ? 43 : $selectedIds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field by name, with null for fields that are not set and each list's own
        // toString for the two list fields.
        return "RoleConditionDto(tenantCode=" + this.getTenantCode() + ", id=" + this.getId() + ", neId=" + this.getNeId() + ", roleCode=" + this.getRoleCode() + ", neRoleCode=" + this.getNeRoleCode() + ", roleName=" + this.getRoleName() + ", status=" + this.getStatus() + ", selectedCode=" + this.getSelectedCode() + ", selectedCodeList=" + this.getSelectedCodeList() + ", selectedId=" + this.getSelectedId() + ", selectedIds=" + this.getSelectedIds() + ")";
    }
}
