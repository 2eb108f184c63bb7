/*
 * Mutable bean with five text fields. Each field is null until its setter is called, and no
 * defaults, trimming or validation are applied.
 */
package com.torvevio.nebula.monitor.sdk.model;

/**
 * 一次外部REST调用的说明信息（调用目标系统、接口描述、调用来源系统），由调用方在发起调用前设置，
 * 记录到该次调用的日志中
 */
public class ToUrlInterfaceDto {

    /**
     * 调用目标服务系统名称
     */
    private String targetSysName;

    /**
     * 调用目标服务系统描述
     */
    private String targetSysDesc;

    /**
     * 接口描述
     */
    private String interfaceDesc;

    /**
     * 调用来源服务系统名称
     */
    private String sourceSysName;

    /**
     * 调用来源服务系统描述
     */
    private String sourceSysDesc;

    /**
     * The accessors only store and return the given reference. A null or blank value is kept as it
     * is, and an unset field reads back as null.
     */
    public String getTargetSysName() {
        return targetSysName;
    }

    public void setTargetSysName(String targetSysName) {
        this.targetSysName = targetSysName;
    }

    public String getTargetSysDesc() {
        return targetSysDesc;
    }

    public void setTargetSysDesc(String targetSysDesc) {
        this.targetSysDesc = targetSysDesc;
    }

    public String getInterfaceDesc() {
        return interfaceDesc;
    }

    public void setInterfaceDesc(String interfaceDesc) {
        this.interfaceDesc = interfaceDesc;
    }

    public String getSourceSysName() {
        return sourceSysName;
    }

    public void setSourceSysName(String sourceSysName) {
        this.sourceSysName = sourceSysName;
    }

    public String getSourceSysDesc() {
        return sourceSysDesc;
    }

    public void setSourceSysDesc(String sourceSysDesc) {
        this.sourceSysDesc = sourceSysDesc;
    }
}
