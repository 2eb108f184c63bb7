/*
 * Carries one icon as returned by IconVoService, singly by id or code, as a list looked up by
 * codes, or inside a page. It holds ten nullable string fields with plain getters and setters. It
 * adds iconTypeName, which IconDto lacks, and leaves out IconDto's delete flag, enable status,
 * tenant code and code list. equals and hashCode cover all ten fields in one order, so instances
 * are equal only when every field matches, and equal instances hash alike.
 */
package com.torvevio.nebula.icon.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "IconVo", description = "图标VO")
public class IconVo  {

    @ApiModelProperty(name = "id", value = "主键ID")
    private String id;

    @ApiModelProperty("图标编码")
    private String iconCode;

    @ApiModelProperty("图标名称")
    private String iconName;

    @ApiModelProperty("图标路径")
    private String iconUrl;

    @ApiModelProperty("图标类型")
    private String iconType;

    /**
     * iconTypeName is a separate field beside iconType; nothing in this class derives one from the
     * other, so whoever fills the object must set both.
     */
    @ApiModelProperty("图标类型名称")
    private String iconTypeName;

    @ApiModelProperty("图标后缀")
    private String iconSuffix;

    @ApiModelProperty("图标样式")
    private String iconStyle;

    @ApiModelProperty("图标效果")
    private String iconEffect;

    /**
     * remark comes last here, unlike in IconDto, so the two classes list their fields in different
     * orders in toString, equals and hashCode.
     */
    @ApiModelProperty("备注")
    private String remark;

    public String getId() {
        return id;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconType() {
        return iconType;
    }

    public String getIconTypeName() {
        return iconTypeName;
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

    public String getRemark() {
        return remark;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setIconCode(final String iconCode) {
        this.iconCode = iconCode;
    }

    public void setIconName(final String iconName) {
        this.iconName = iconName;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconType(final String iconType) {
        this.iconType = iconType;
    }

    public void setIconTypeName(final String iconTypeName) {
        this.iconTypeName = iconTypeName;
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

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * Prints the fields in declaration order through their getters, with null shown as the word
     * null. A subclass that overrides a getter therefore changes this output as well.
     */
    public String toString() {
        return "IconVo(id=" + this.getId() + ", iconCode=" + this.getIconCode() + ", iconName=" + this.getIconName() + ", iconUrl=" + this.getIconUrl() + ", iconType=" + this.getIconType() + ", iconTypeName=" + this.getIconTypeName() + ", iconSuffix=" + this.getIconSuffix() + ", iconStyle=" + this.getIconStyle() + ", iconEffect=" + this.getIconEffect() + ", remark=" + this.getRemark() + ")";
    }

    /**
     * Compares field by field in declaration order and stops at the first mismatch. Two nulls
     * count as a match; null on one side only does not. A null or non-IconVo argument fails the
     * instanceof test and yields false.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof IconVo)) {
            return false;
        } else {
            IconVo other = (IconVo)o;
            // Calls canEqual on the other object, so a subclass that overrides canEqual to demand
            // its own type is rejected in both directions, keeping equals symmetric.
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

                Object this$iconCode = this.getIconCode();
                Object other$iconCode = other.getIconCode();
                if (this$iconCode == null) {
                    if (other$iconCode != null) {
                        return false;
                    }
                } else if (!this$iconCode.equals(other$iconCode)) {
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

                Object this$iconUrl = this.getIconUrl();
                Object other$iconUrl = other.getIconUrl();
                if (this$iconUrl == null) {
                    if (other$iconUrl != null) {
                        return false;
                    }
                } else if (!this$iconUrl.equals(other$iconUrl)) {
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

                // iconTypeName takes part in equality, so two views of the same icon with
                // different type-name text are unequal.
                Object this$iconTypeName = this.getIconTypeName();
                Object other$iconTypeName = other.getIconTypeName();
                if (this$iconTypeName == null) {
                    if (other$iconTypeName != null) {
                        return false;
                    }
                } else if (!this$iconTypeName.equals(other$iconTypeName)) {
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

                Object this$remark = this.getRemark();
                Object other$remark = other.getRemark();
                if (this$remark == null) {
                    if (other$remark != null) {
                        return false;
                    }
                } else if (!this$remark.equals(other$remark)) {
                    return false;
                }

                // Reached only after all ten fields matched.
                return true;
            }
        }
    }

    /**
     * Keep any override of this hook in step with the subclass's equals; returning true for
     * unrelated types would break symmetry.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IconVo;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds the field's hashCode, or 43 if
     * the field is null, with int overflow wrapping. Worked example: id "a" (hashCode 97) followed
     * by a null iconCode gives 1*59+97 = 156, then 156*59+43 = 9247.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        // Every field is settable, so changing one after the object is used as a HashMap key or
        // HashSet element leaves it in the wrong bucket.
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $iconCode = this.getIconCode();
        result = result * 59 + ($iconCode == null ? 43 : $iconCode.hashCode());
        Object $iconName = this.getIconName();
        result = result * 59 + ($iconName == null ? 43 : $iconName.hashCode());
        Object $iconUrl = this.getIconUrl();
        result = result * 59 + ($iconUrl == null ? 43 : $iconUrl.hashCode());
        Object $iconType = this.getIconType();
        result = result * 59 + ($iconType == null ? 43 : $iconType.hashCode());
        Object $iconTypeName = this.getIconTypeName();
        result = result * 59 + ($iconTypeName == null ? 43 : $iconTypeName.hashCode());
        Object $iconSuffix = this.getIconSuffix();
        result = result * 59 + ($iconSuffix == null ? 43 : $iconSuffix.hashCode());
        Object $iconStyle = this.getIconStyle();
        result = result * 59 + ($iconStyle == null ? 43 : $iconStyle.hashCode());
        Object $iconEffect = this.getIconEffect();
        result = result * 59 + ($iconEffect == null ? 43 : $iconEffect.hashCode());
        Object $remark = this.getRemark();
        result = result * 59 + ($remark == null ? 43 : $remark.hashCode());
        return result;
    }
}
