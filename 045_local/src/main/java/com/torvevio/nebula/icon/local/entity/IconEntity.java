/*
 * JPA entity for one icon record in the engine_icon table, holding eight string attributes on top
 * of whatever UuidOpEntity supplies. The two @Table annotations split the work: the JPA one names
 * the table, with backticks so the name is quoted in SQL, and the Hibernate one attaches a table
 * comment for schema generation. Equality and hashing are value-based over the eight declared
 * fields only, and neither method consults superclass state. Two rows with different inherited
 * identifiers but identical icon fields therefore compare equal.
 */
package com.torvevio.nebula.icon.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.Table;

@ApiModel(value = "IconEntity", description = "图标实体类")
@Entity
@Table(appliesTo = "`engine_icon`", comment = "图标实体类")
@javax.persistence.Table(name = "`engine_icon`")
public class IconEntity extends UuidOpEntity {

    private static final long serialVersionUID = -5128751379441707513L;

    /**
     * Required, up to 64 characters; columnDefinition supplies the exact DDL type and column
     * comment when the schema is generated.
     */
    @ApiModelProperty(value = "图标编码")
    @Column(name = "icon_code", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标编码 '")
    private String iconCode;
    /**
     * Optional, as are suffix, effect and remark; name, type and style are declared non-null like
     * the code.
     */
    @ApiModelProperty(value = "图标路径")
    @Column(name = "icon_url", nullable = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标路径 '")
    private String iconUrl;
    @ApiModelProperty(value = "图标名称")
    @Column(name = "icon_name", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标名称 '")
    private String iconName;
    @ApiModelProperty(value = "图标类型")
    @Column(name = "icon_type", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标类型 '")
    private String iconType;
    @ApiModelProperty(value = "图标后缀")
    @Column(name = "icon_suffix", nullable = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标后缀 '")
    private String iconSuffix;
    @ApiModelProperty(value = "图标样式")
    @Column(name = "icon_style", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标样式 '")
    private String iconStyle;
    @ApiModelProperty(value = "图标效果")
    @Column(name = "icon_effect", nullable = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT ' 图标效果 '")
    private String iconEffect;
    /**
     * The only column with a 400-character limit; every other field is capped at 64.
     */
    @ApiModelProperty(value = "备注")
    @Column(name = "remark", nullable = true, length = 400, columnDefinition = "varchar(400) COMMENT '备注'")
    private String remark;

    /**
     * equals and hashCode read fields through these getters, so a subclass that overrides a getter
     * changes how its instances compare.
     */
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

    public String getRemark() {
        return remark;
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

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * Each field is compared null-safely: two nulls match, a null and a non-null do not, and the
     * first differing field ends the check.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IconEntity)) {
            return false;
        }
        final IconEntity other = (IconEntity) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // can refuse equality with a plain IconEntity and keep the relation symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$iconCode = this.getIconCode();
        final Object other$iconCode = other.getIconCode();
        if (this$iconCode == null ? other$iconCode != null : !this$iconCode.equals(other$iconCode)) {
            return false;
        }
        final Object this$iconUrl = this.getIconUrl();
        final Object other$iconUrl = other.getIconUrl();
        if (this$iconUrl == null ? other$iconUrl != null : !this$iconUrl.equals(other$iconUrl)) {
            return false;
        }
        final Object this$iconName = this.getIconName();
        final Object other$iconName = other.getIconName();
        if (this$iconName == null ? other$iconName != null : !this$iconName.equals(other$iconName)) {
            return false;
        }
        final Object this$iconType = this.getIconType();
        final Object other$iconType = other.getIconType();
        if (this$iconType == null ? other$iconType != null : !this$iconType.equals(other$iconType)) {
            return false;
        }
        final Object this$iconSuffix = this.getIconSuffix();
        final Object other$iconSuffix = other.getIconSuffix();
        if (this$iconSuffix == null ? other$iconSuffix != null : !this$iconSuffix.equals(other$iconSuffix)) {
            return false;
        }
        final Object this$iconStyle = this.getIconStyle();
        final Object other$iconStyle = other.getIconStyle();
        if (this$iconStyle == null ? other$iconStyle != null : !this$iconStyle.equals(other$iconStyle)) {
            return false;
        }
        final Object this$iconEffect = this.getIconEffect();
        final Object other$iconEffect = other.getIconEffect();
        if (this$iconEffect == null ? other$iconEffect != null : !this$iconEffect.equals(other$iconEffect)) {
            return false;
        }
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add state to equals should override this to require their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IconEntity;
    }

    /**
     * Combines the same eight fields in the same order as equals, so equal entities always share a
     * hash. The value changes whenever a setter changes any field, so an entity must not be
     * mutated while stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the field's hash, or 43 for null.
        // With every field null: 1*59+43 = 102, then 102*59+43 = 6061, and so on, with int
        // overflow wrapping silently.
        final int PRIME = 59;
        int result = 1;
        final Object $iconCode = this.getIconCode();
        result = result * 59 + (($iconCode == null) ? 43 : $iconCode.hashCode());
        final Object $iconUrl = this.getIconUrl();
        result = result * 59 + (($iconUrl == null) ? 43 : $iconUrl.hashCode());
        final Object $iconName = this.getIconName();
        result = result * 59 + (($iconName == null) ? 43 : $iconName.hashCode());
        final Object $iconType = this.getIconType();
        result = result * 59 + (($iconType == null) ? 43 : $iconType.hashCode());
        final Object $iconSuffix = this.getIconSuffix();
        result = result * 59 + (($iconSuffix == null) ? 43 : $iconSuffix.hashCode());
        final Object $iconStyle = this.getIconStyle();
        result = result * 59 + (($iconStyle == null) ? 43 : $iconStyle.hashCode());
        final Object $iconEffect = this.getIconEffect();
        result = result * 59 + (($iconEffect == null) ? 43 : $iconEffect.hashCode());
        final Object $remark = this.getRemark();
        result = result * 59 + (($remark == null) ? 43 : $remark.hashCode());
        return result;
    }

}
