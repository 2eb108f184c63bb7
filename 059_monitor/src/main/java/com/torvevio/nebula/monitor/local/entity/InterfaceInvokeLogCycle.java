/*
 * JPA entity for table interface_invoke_log_cycle that holds, for each target system, how long
 * invocation logs are kept. The period is split into a count and a unit. A new instance starts at
 * count 0 and unit "day" until the setters change them.
 */
package com.torvevio.nebula.monitor.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 接口日志存放周期表
 */
@Entity
@Table(name = "interface_invoke_log_cycle")
@org.hibernate.annotations.Table(
        appliesTo = "interface_invoke_log_cycle",
        comment = "外部系统接口监控模块所需要的映射关联记录存放周期表")
@ApiModel(value = "InterfaceInvokeLogCycle", description = "外部系统接口监控模块所需要的映射关联记录存放周期表")
public class InterfaceInvokeLogCycle extends UuidEntity {
    /**
     * 对应系统
     */
    @Column(name="target_system", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
    @ApiModelProperty("对应系统")
    private  String targetSystem;

    /**
     * 日志存放周期
     */
    @Column(name = "log_save_cycle", columnDefinition = "int")
    @ApiModelProperty(value = "日期存放周期")
    private Integer logSaveCycle = 0;

    /**
     * 周期日志存放单位，用于处理周期的时间跨度
     */
    @Column(name="cycle_unit", length=20 ,columnDefinition = "VARCHAR2(20)")
    @ApiModelProperty(value = "日志存放周期单位")
    private String cycleUnit = "day";

    public String getTargetSystem() {
        return targetSystem;
    }

    /**
     * Returns 0 on a fresh instance unless it was set; the column has no not-null rule, so a
     * loaded row may give null.
     */
    public Integer getLogSaveCycle() {
        return logSaveCycle;
    }

    /**
     * Defaults to "day"; the unit is free text up to 20 characters, and no fixed set of values is
     * enforced here.
     */
    public String getCycleUnit() {
        return cycleUnit;
    }

    public void setTargetSystem(String targetSystem) {
        this.targetSystem = targetSystem;
    }

    /**
     * Accepts null, which replaces the default of 0 rather than keeping it.
     */
    public void setLogSaveCycle(Integer logSaveCycle) {
        this.logSaveCycle = logSaveCycle;
    }

    public void setCycleUnit(String cycleUnit) {
        this.cycleUnit = cycleUnit;
    }
}
