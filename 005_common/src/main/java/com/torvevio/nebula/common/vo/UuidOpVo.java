/*
 * Abstract base value object that adds audit data on top of the id it inherits: who created and
 * last modified a record and when, plus eleven spare extension fields (seven String, three
 * BigDecimal, one Boolean). The two Date fields are parsed from request parameters through
 * Spring's @DateTimeFormat and read and written as JSON through Jackson's @JsonFormat, both with
 * the pattern yyyy-MM-dd HH:mm:ss. Three helper methods clear the creation data, the modification
 * data, or both together.
 */
package com.torvevio.nebula.common.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 存在创建人、创建时间、最新修改人、最后修改时间、UUID主键的统一基础Vo
 */
public abstract class UuidOpVo extends UuidVo {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -409781647017922527L;

    /**
     * In Swagger, required = true only marks the field in the generated API documentation; no code
     * in this class checks that it is set.
     */
    @ApiModelProperty(name = "createAccount", value = "创建人账号", required = true)
    private String createAccount;

    @ApiModelProperty(name = "createName", value = "创建人名称")
    private String createName;

    @ApiModelProperty(name = "createTime", value = "创建时间", required = true)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;

    @ApiModelProperty(name = "modifyAccount", value = "更新人账号", required = true)
    private String modifyAccount;

    @ApiModelProperty(name = "modifyName", value = "更新人名称")
    private String modifyName;

    @ApiModelProperty(name = "modifyTime", value = "最后更新时间", required = true)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date modifyTime;

    /**
     * The seven String extension slots set an explicit Swagger name and required = false; the
     * later slots give only a value.
     */
    @ApiModelProperty(name = "extend1", value = "扩展字段1", required = false)
    private String extend1;

    @ApiModelProperty(name = "extend2", value = "扩展字段2", required = false)
    private String extend2;

    @ApiModelProperty(name = "extend3", value = "扩展字段3", required = false)
    private String extend3;

    @ApiModelProperty(name = "extend4", value = "扩展字段4", required = false)
    private String extend4;

    @ApiModelProperty(name = "extend5", value = "扩展字段5", required = false)
    private String extend5;

    @ApiModelProperty(name = "extend6", value = "扩展字段6", required = false)
    private String extend6;

    @ApiModelProperty(name = "extend7", value = "扩展字段7", required = false)
    private String extend7;

    /**
     * Numeric extension slots use BigDecimal, so decimal amounts keep their exact scale rather
     * than being rounded as a double would be.
     */
    @ApiModelProperty(value = "扩展字段8")
    private BigDecimal extend8;

    @ApiModelProperty(value = "扩展字段9")
    private BigDecimal extend9;

    @ApiModelProperty(value = "扩展字段10")
    private BigDecimal extend10;

    /**
     * The wrapper Boolean lets this slot hold null as well as true and false, so an unset value
     * can be told apart from false.
     */
    @ApiModelProperty(value = "扩展字段11")
    private Boolean extend11;

    /**
     * Subclasses call this no-argument constructor implicitly; all fields start as null.
     */
    public UuidOpVo() {

    }

    /**
     * 将最后修改人账号、名称和最后修改时间指定为空
     */
    public void setModifyInfoToNull() {
        // Clears only the three modification fields; the creation fields and extension slots keep
        // their values.
        this.modifyTime = null;
        this.modifyAccount = null;
        this.modifyName = null;
    }

    /**
     * 将创建人账号、名称和创建时间设置为空
     */
    public void setCreateInfoNull() {
        this.createTime = null;
        this.createAccount = null;
        this.createName = null;
    }

    /**
     * 将所有操作痕迹均设置为空
     */
    public void setAllInfoNull() {
        // Delegates to both single-group helpers, so a subclass that overrides either of them also
        // changes what this method clears.
        this.setCreateInfoNull();
        this.setModifyInfoToNull();
    }

    public void setCreateAccount(final String createAccount) {
        this.createAccount = createAccount;
    }

    public void setCreateName(final String createName) {
        this.createName = createName;
    }

    /**
     * Repeats the field's format on the setter, so JSON read through this setter uses the same
     * pattern and GMT+8 zone that is used when it is written.
     */
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setModifyAccount(final String modifyAccount) {
        this.modifyAccount = modifyAccount;
    }

    public void setModifyName(final String modifyName) {
        this.modifyName = modifyName;
    }

    /**
     * Kept identical to the modifyTime field's format, as for createTime, so reading and writing
     * modifyTime use the same pattern and zone.
     */
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    public void setModifyTime(final Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setExtend1(final String extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(final String extend2) {
        this.extend2 = extend2;
    }

    public void setExtend3(final String extend3) {
        this.extend3 = extend3;
    }

    public void setExtend4(final String extend4) {
        this.extend4 = extend4;
    }

    public void setExtend5(final String extend5) {
        this.extend5 = extend5;
    }

    public void setExtend6(final String extend6) {
        this.extend6 = extend6;
    }

    public void setExtend7(final String extend7) {
        this.extend7 = extend7;
    }

    public void setExtend8(final BigDecimal extend8) {
        this.extend8 = extend8;
    }

    public void setExtend9(final BigDecimal extend9) {
        this.extend9 = extend9;
    }

    public void setExtend10(final BigDecimal extend10) {
        this.extend10 = extend10;
    }

    public void setExtend11(final Boolean extend11) {
        this.extend11 = extend11;
    }

    public String getCreateAccount() {
        return this.createAccount;
    }

    public String getCreateName() {
        return this.createName;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getModifyAccount() {
        return this.modifyAccount;
    }

    public String getModifyName() {
        return this.modifyName;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public String getExtend1() {
        return this.extend1;
    }

    public String getExtend2() {
        return this.extend2;
    }

    public String getExtend3() {
        return this.extend3;
    }

    public String getExtend4() {
        return this.extend4;
    }

    public String getExtend5() {
        return this.extend5;
    }

    public String getExtend6() {
        return this.extend6;
    }

    public String getExtend7() {
        return this.extend7;
    }

    public BigDecimal getExtend8() {
        return this.extend8;
    }

    public BigDecimal getExtend9() {
        return this.extend9;
    }

    public BigDecimal getExtend10() {
        return this.extend10;
    }

    public Boolean getExtend11() {
        return this.extend11;
    }
}
