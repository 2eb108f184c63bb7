/*
 * Abstract mapped superclass over UuidEntity that adds audit columns and eleven extension columns
 * for subclasses to inherit. The audit columns record account, name and time for both creation and
 * last modification. Lombok generates accessors, and equals and hashCode that also take in the
 * superclass's result. On MyBatis-Plus writes, the two name columns are auto-filled, on insert and
 * on update respectively. Three helper methods clear the create group, the modify group, or both.
 */
package com.torvevio.nebula.common.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * DTO定义:  带操作数据的基础POJO对象
 * </p>
 */
@MappedSuperclass
@Data
// callSuper: UuidEntity keeps Object's identity equals, so two rows with the same audit values stay two
// elements of the Sets that repositories return
@EqualsAndHashCode(callSuper = true)
public abstract class UuidOpEntity extends UuidEntity {

    /**
     * 序列ID
     */
    private static final long serialVersionUID = 7279565457132917600L;

    /**
     * Unlike createName, this has no MyBatis-Plus fill annotation, so an insert writes only
     * whatever value the caller has set.
     */
    @ApiModelProperty(name = "createAccount", value = "创建人账号", required = true)
    @Column(name = "create_account", columnDefinition = "VARCHAR2(60)")
    private String createAccount;

    /**
     * FieldFill.INSERT lets MyBatis-Plus's meta-object handler supply this on insert. NOT_EMPTY
     * leaves it out of an update's SET clause when it is null or an empty string, so a bare update
     * keeps the stored creator name.
     */
    @ApiModelProperty(name = "createName", value = "创建人名称")
    @TableField(fill = FieldFill.INSERT, updateStrategy = FieldStrategy.NOT_EMPTY)
    @Column(name = "create_name", columnDefinition = "VARCHAR2(60)")
    private String createName;

    /**
     * JSON output renders the time in GMT+8 with second precision, and DateTimeFormat parses the
     * same pattern from request parameters. The DATE column keeps no fractional seconds.
     */
    @ApiModelProperty(name = "createTime", value = "创建时间", required = true)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "create_time", columnDefinition = "DATE")
    private Date createTime;

    @ApiModelProperty(name = "modifyAccount", value = "更新人账号", required = true)
    @Column(name = "modify_account", columnDefinition = "VARCHAR2(60)")
    private String modifyAccount;

    /**
     * Filled on update rather than insert, and skipped in the SET clause when null or empty, like
     * createName.
     */
    @ApiModelProperty(value = "修改人名称")
    @TableField(fill = FieldFill.UPDATE, updateStrategy = FieldStrategy.NOT_EMPTY)
    @Column(name = "modify_name", columnDefinition = "VARCHAR2(60)")
    private String modifyName;

    @ApiModelProperty(name = "modifyTime", value = "最后更新时间", required = true)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "modify_time", columnDefinition = "DATE")
    private Date modifyTime;

    /**
     * Extension strings one to seven share one shape: nullable, and at most 255 characters.
     */
    @ApiModelProperty(name = "extend1", value = "扩展字段1", required = false)
    @Column(name = "extend1", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend1;

    @ApiModelProperty(name = "extend2", value = "扩展字段2", required = false)
    @Column(name = "extend2", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend2;

    @ApiModelProperty(name = "extend3", value = "扩展字段3", required = false)
    @Column(name = "extend3", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend3;

    @ApiModelProperty(name = "extend4", value = "扩展字段4", required = false)
    @Column(name = "extend4", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend4;

    @ApiModelProperty(name = "extend5", value = "扩展字段5", required = false)
    @Column(name = "extend5", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend5;

    @ApiModelProperty(name = "extend6", value = "扩展字段6", required = false)
    @Column(name = "extend6", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend6;

    @ApiModelProperty(name = "extend7", value = "扩展字段7", required = false)
    @Column(name = "extend7", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    private String extend7;

    /**
     * Extensions eight to ten are DECIMAL(20,4): up to 16 digits before the point and 4 after.
     */
    @ApiModelProperty(value = "扩展字段8")
    @Column(name = "extend8", nullable = true, precision = 20, scale = 4, columnDefinition = "DECIMAL(20,4)")
    private BigDecimal extend8;

    @ApiModelProperty(value = "扩展字段9")
    @Column(name = "extend9", nullable = true, precision = 20, scale = 4, columnDefinition = "DECIMAL(20,4)")
    private BigDecimal extend9;

    @ApiModelProperty(value = "扩展字段10")
    @Column(name = "extend10", nullable = true, precision = 20, scale = 4, columnDefinition = "DECIMAL(20,4)")
    private BigDecimal extend10;

    /**
     * A Boolean held in a two-character string column; the text written for true or false depends
     * on the persistence layer's conversion.
     */
    @ApiModelProperty(value = "扩展字段11")
    @Column(name = "extend11", nullable = true, columnDefinition = "VARCHAR2(2)")
    private Boolean extend11;

    /**
     * Clears all three modification fields. Afterwards only modifyName is eligible for the UPDATE
     * fill, while modifyAccount and modifyTime stay null until set again.
     */
    public void setModifyInfoToNull() {
        this.modifyTime = null;
        this.modifyAccount = null;
        this.modifyName = null;
    }

    /**
     * Clears the three creation fields; only createName has an INSERT fill that can supply it
     * again.
     */
    public void setCreateInfoNull() {
        this.createTime = null;
        this.createAccount = null;
        this.createName = null;
    }

    /**
     * The create and modify groups share no field, so the order of these two calls does not change
     * the result.
     */
    public void setAllInfoNull() {
        this.setCreateInfoNull();
        this.setModifyInfoToNull();
    }

}
