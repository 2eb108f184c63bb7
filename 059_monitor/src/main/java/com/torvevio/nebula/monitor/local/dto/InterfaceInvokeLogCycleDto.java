/*
 * Request body naming one system and its new log retention, which is logSaveCycle units of the
 * kind named by cycleUnit. The fields are only carried here; nothing in this class checks the
 * lower bound of 1 or the unit value.
 */
package com.torvevio.nebula.monitor.local.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 变更日志存放周期的参数
 */
@ApiModel(value = "InterfaceInvokeLogCycleDto", description = "变更日志存放周期的参数")
public class InterfaceInvokeLogCycleDto {

    @ApiModelProperty(value = "对应系统（服务名称）", required = true)
    private String localSystem;

    /**
     * Boxed, so an omitted value arrives as null rather than 0.
     */
    @ApiModelProperty(value = "日志存放周期（大于等于1）", required = true)
    private Integer logSaveCycle;

    @ApiModelProperty(value = "日志存放周期单位（LogSaveCycleUnitEnum）", required = true)
    private String cycleUnit;

    public String getLocalSystem() {
        return localSystem;
    }

    public void setLocalSystem(String localSystem) {
        this.localSystem = localSystem;
    }

    public Integer getLogSaveCycle() {
        return logSaveCycle;
    }

    public void setLogSaveCycle(Integer logSaveCycle) {
        this.logSaveCycle = logSaveCycle;
    }

    public String getCycleUnit() {
        return cycleUnit;
    }

    public void setCycleUnit(String cycleUnit) {
        this.cycleUnit = cycleUnit;
    }
}
