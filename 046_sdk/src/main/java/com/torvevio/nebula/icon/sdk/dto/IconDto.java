/*
 * Holds one icon record as mutable, nullable string fields plus a list of icon codes, with Swagger
 * annotations that describe the model in API documentation. Each getter and setter reads or
 * assigns its field directly, with no validation. equals and hashCode cover the same thirteen
 * fields in the same order, so instances are equal only when every field matches, and equal
 * instances hash alike. toString prints every field through its getter.
 */
package com.torvevio.nebula.icon.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "IconDto", description = "图标DTO")
public class IconDto {
    @ApiModelProperty(name = "id", value = "主键ID")
    private String id;

    private String delFlag;

    private String enableStatus;

    private String remark;

    /**
     * tenantCode is part of equality, so otherwise identical icons under different tenant codes
     * are not equal.
     */
    @ApiModelProperty(name = "tenantCode",value = "租户编号")
    private String tenantCode;

    /**
     * iconCodeList holds several icon codes alongside the single iconCode field. The setter keeps
     * the caller's list reference, so later changes to that list show through the getter, equals
     * and hashCode.
     */
    private List<String> iconCodeList;

    @ApiModelProperty("图标编码")
    private String iconCode;

    @ApiModelProperty("图标路径")
    private String iconUrl;

    @ApiModelProperty("图标名称")
    private String iconName;

    @ApiModelProperty("图标类型")
    private String iconType;

    @ApiModelProperty("图标后缀")
    private String iconSuffix;

    @ApiModelProperty("图标样式")
    private String iconStyle;

    @ApiModelProperty("图标效果")
    private String iconEffect;

    public String getId() {
        return id;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public String getEnableStatus() {
        return enableStatus;
    }

    public String getRemark() {
        return remark;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's state.
     */
    public List<String> getIconCodeList() {
        return iconCodeList;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconType() {
        return iconType;
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    public String getIconEffect() {
        return iconEffect;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setDelFlag(final String delFlag) {
        this.delFlag = delFlag;
    }

    public void setEnableStatus(final String enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    /**
     * Stores the reference as given. Null is accepted and handled as its own value by equals and
     * hashCode.
     */
    public void setIconCodeList(final List<String> iconCodeList) {
        this.iconCodeList = iconCodeList;
    }

    public void setIconCode(final String iconCode) {
        this.iconCode = iconCode;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconName(final String iconName) {
        this.iconName = iconName;
    }

    public void setIconType(final String iconType) {
        this.iconType = iconType;
    }

    public void setIconSuffix(final String iconSuffix) {
        this.iconSuffix = iconSuffix;
    }

    public void setIconStyle(final String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setIconEffect(final String iconEffect) {
        this.iconEffect = iconEffect;
    }

    /**
     * Builds the text from the getters in declaration order. Null fields appear as the word null,
     * and the list appears through its own toString, such as [a, b] for a typical two-element
     * list.
     */
    public String toString() {
        return "IconDto(id=" + this.getId() + ", delFlag=" + this.getDelFlag() + ", enableStatus=" + this.getEnableStatus() + ", remark=" + this.getRemark() + ", tenantCode=" + this.getTenantCode() + ", iconCodeList=" + this.getIconCodeList() + ", iconCode=" + this.getIconCode() + ", iconUrl=" + this.getIconUrl() + ", iconName=" + this.getIconName() + ", iconType=" + this.getIconType() + ", iconSuffix=" + this.getIconSuffix() + ", iconStyle=" + this.getIconStyle() + ", iconEffect=" + this.getIconEffect() + ")";
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch. Two
     * nulls count as a match; a null against a non-null value does not.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof IconDto)) {
            return false;
        } else {
            IconDto other = (IconDto)o;
            // Asks the other object whether it accepts this one. If a subclass overrides canEqual
            // to require its own type, base.equals(sub) and sub.equals(base) are then both false,
            // which keeps the relation symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$id = this.getId();
                Object other$id = other.getId();
                if (this$id == null) {
                    if (other$id != null) {
                        return false;
                    }
                } else if (!this$id.equals(other$id)) {
                    return false;
                }

                Object this$delFlag = this.getDelFlag();
                Object other$delFlag = other.getDelFlag();
                if (this$delFlag == null) {
                    if (other$delFlag != null) {
                        return false;
                    }
                } else if (!this$delFlag.equals(other$delFlag)) {
                    return false;
                }

                Object this$enableStatus = this.getEnableStatus();
                Object other$enableStatus = other.getEnableStatus();
                if (this$enableStatus == null) {
                    if (other$enableStatus != null) {
                        return false;
                    }
                } else if (!this$enableStatus.equals(other$enableStatus)) {
                    return false;
                }

                Object this$remark = this.getRemark();
                Object other$remark = other.getRemark();
                if (this$remark == null) {
                    if (other$remark != null) {
                        return false;
                    }
                } else if (!this$remark.equals(other$remark)) {
                    return false;
                }

                Object this$tenantCode = this.getTenantCode();
                Object other$tenantCode = other.getTenantCode();
                if (this$tenantCode == null) {
                    if (other$tenantCode != null) {
                        return false;
                    }
                } else if (!this$tenantCode.equals(other$tenantCode)) {
                    return false;
                }

                // Relies on List.equals, which needs the same elements in the same order, so lists
                // ["a","b"] and ["b","a"] make two DTOs unequal.
                Object this$iconCodeList = this.getIconCodeList();
                Object other$iconCodeList = other.getIconCodeList();
                if (this$iconCodeList == null) {
                    if (other$iconCodeList != null) {
                        return false;
                    }
                } else if (!this$iconCodeList.equals(other$iconCodeList)) {
                    return false;
                }

                Object this$iconCode = this.getIconCode();
                Object other$iconCode = other.getIconCode();
                if (this$iconCode == null) {
                    if (other$iconCode != null) {
                        return false;
                    }
                } else if (!this$iconCode.equals(other$iconCode)) {
                    return false;
                }

                Object this$iconUrl = this.getIconUrl();
                Object other$iconUrl = other.getIconUrl();
                if (this$iconUrl == null) {
                    if (other$iconUrl != null) {
                        return false;
                    }
                } else if (!this$iconUrl.equals(other$iconUrl)) {
                    return false;
                }

                Object this$iconName = this.getIconName();
                Object other$iconName = other.getIconName();
                if (this$iconName == null) {
                    if (other$iconName != null) {
                        return false;
                    }
                } else if (!this$iconName.equals(other$iconName)) {
                    return false;
                }

                Object this$iconType = this.getIconType();
                Object other$iconType = other.getIconType();
                if (this$iconType == null) {
                    if (other$iconType != null) {
                        return false;
                    }
                } else if (!this$iconType.equals(other$iconType)) {
                    return false;
                }

                Object this$iconSuffix = this.getIconSuffix();
                Object other$iconSuffix = other.getIconSuffix();
                if (this$iconSuffix == null) {
                    if (other$iconSuffix != null) {
                        return false;
                    }
                } else if (!this$iconSuffix.equals(other$iconSuffix)) {
                    return false;
                }

                Object this$iconStyle = this.getIconStyle();
                Object other$iconStyle = other.getIconStyle();
                if (this$iconStyle == null) {
                    if (other$iconStyle != null) {
                        return false;
                    }
                } else if (!this$iconStyle.equals(other$iconStyle)) {
                    return false;
                }

                Object this$iconEffect = this.getIconEffect();
                Object other$iconEffect = other.getIconEffect();
                if (this$iconEffect == null) {
                    if (other$iconEffect != null) {
                        return false;
                    }
                } else if (!this$iconEffect.equals(other$iconEffect)) {
                    return false;
                }

                // Reached only after all thirteen fields matched.
                return true;
            }
        }
    }

    /**
     * Overridable hook paired with the check in equals; any subclass that overrides equals must
     * override this consistently.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IconDto;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, or 43 when the
     * field is null. Int overflow wraps silently, which is acceptable for a hash. Worked example:
     * with id and delFlag both null, result goes 1 → 1*59+43 = 102 → 102*59+43 = 6061.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $delFlag = this.getDelFlag();
        result = result * 59 + ($delFlag == null ? 43 : $delFlag.hashCode());
        Object $enableStatus = this.getEnableStatus();
        result = result * 59 + ($enableStatus == null ? 43 : $enableStatus.hashCode());
        Object $remark = this.getRemark();
        result = result * 59 + ($remark == null ? 43 : $remark.hashCode());
        Object $tenantCode = this.getTenantCode();
        result = result * 59 + ($tenantCode == null ? 43 : $tenantCode.hashCode());
        Object $iconCodeList = this.getIconCodeList();
        // Uses List.hashCode, so changing the list's contents, or calling any setter, after the
        // object is stored as a HashMap key or HashSet element leaves it in the wrong bucket.
        result = result * 59 + ($iconCodeList == null ? 43 : $iconCodeList.hashCode());
        Object $iconCode = this.getIconCode();
        result = result * 59 + ($iconCode == null ? 43 : $iconCode.hashCode());
        Object $iconUrl = this.getIconUrl();
        result = result * 59 + ($iconUrl == null ? 43 : $iconUrl.hashCode());
        Object $iconName = this.getIconName();
        result = result * 59 + ($iconName == null ? 43 : $iconName.hashCode());
        Object $iconType = this.getIconType();
        result = result * 59 + ($iconType == null ? 43 : $iconType.hashCode());
        Object $iconSuffix = this.getIconSuffix();
        result = result * 59 + ($iconSuffix == null ? 43 : $iconSuffix.hashCode());
        Object $iconStyle = this.getIconStyle();
        result = result * 59 + ($iconStyle == null ? 43 : $iconStyle.hashCode());
        Object $iconEffect = this.getIconEffect();
        result = result * 59 + ($iconEffect == null ? 43 : $iconEffect.hashCode());
        return result;
    }
}
