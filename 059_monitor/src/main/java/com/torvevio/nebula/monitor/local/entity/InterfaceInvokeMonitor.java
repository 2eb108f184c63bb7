/*
 * JPA entity for table interface_invoke_monitor: each row maps calls from an external source
 * system to a URL path on a local system, per tenant. It also holds an enable flag, a description
 * and the HTTP methods allowed. Every column is declared not null. Three composite indexes end in
 * tenant_code: local system plus source system plus path, path alone, and remark. Lookups by those
 * keys within one tenant are what the table is laid out for.
 */
package com.torvevio.nebula.monitor.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 外部系统接口监控模块所需要的映射关联记录信息表
 */
@Entity
@Table(
        name = "interface_invoke_monitor",
        indexes = {
                @Index(
                        name = "interface_invoke_m_idx1",
                        columnList = "local_system,from_system,url_path,tenant_code"),
                @Index(name = "interface_invoke_m_idx2", columnList = "url_path,tenant_code"),
                @Index(name = "interface_invoke_m_idx3", columnList = "remark,tenant_code")
        })
@org.hibernate.annotations.Table(
        appliesTo = "interface_invoke_monitor",
        comment = "外部系统接口监控模块所需要的映射关联记录信息表")
@ApiModel(value = "InterfaceInvokeMonitor", description = "外部系统接口监控模块所需要的映射关联记录信息表")
public class InterfaceInvokeMonitor  extends UuidOpEntity {

    /**
     * 租户编码
     */
    @ApiModelProperty(name = "tenant_code", value = "租户编码", required = true)
    @Column(name = "tenant_code", nullable = false, columnDefinition = "VARCHAR2(255)")
    private String tenantCode;

    /**
     * 启禁用的标记
     */
    @ApiModelProperty(name = "enableStatus", value = "启禁用标记")
    @Column(name = "enable_status", nullable = false, length = 20, columnDefinition = "VARCHAR2(20)")
    private String enableStatus;

    /**
     * 接口调用信息描述
     */
    @Column (name = "remark", nullable = false, length = 512, columnDefinition = "VARCHAR2(512)")
    @ApiModelProperty("接口调用映射信息说明")
    private String remark;

    /**
     * 访问来源(系统)
     */
    @Column(name = "from_system", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
    @ApiModelProperty("来源系统")
    private String fromSystem;

    /**
     * 访问来源(系统)描述
     */
    @Column(name = "from_system_desc", nullable = false, length = 255, columnDefinition = "VARCHAR2(255)")
    @ApiModelProperty("来源系统描述")
    private String fromSystemDesc;

    /**
     * 对应的本地系统
     */
    @Column(name = "local_system", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
    @ApiModelProperty("对应系统")
    private String localSystem;

    /**
     * 适配的请求方法
     */
    @Column(name = "methods", nullable = false, length = 256, columnDefinition = "VARCHAR2(256)")
    @ApiModelProperty(value = "适配的请求方法，多个以”,“分割")
    private String methods;

    /**
     * 请求地址
     */
    @Column(name = "url_path", nullable = false, length = 256, columnDefinition = "VARCHAR2(256)")
    @ApiModelProperty("URL地址")
    private String urlPath;

    // The tenant code is a column of this entity itself, and it is the last column of all three
    // indexes.
    public String getTenantCode() {
        return tenantCode;
    }

    // Free text up to 20 characters; no allowed set of values is enforced by this class.
    public String getEnableStatus() {
        return enableStatus;
    }

    // Besides describing the mapping, remark is indexed with tenant_code
    // (interface_invoke_m_idx3), so it can serve as a lookup key.
    public String getRemark() {
        return remark;
    }

    public String getFromSystem() {
        return fromSystem;
    }

    public String getFromSystemDesc() {
        return fromSystemDesc;
    }

    public String getLocalSystem() {
        return localSystem;
    }

    // Holds several methods in one string separated by commas, such as "GET,POST"; readers must
    // split it themselves, and the whole text is limited to 256 characters.
    public String getMethods() {
        return methods;
    }

    // The path is part of two indexes: with local and source system in idx1, and alone with the
    // tenant in idx2.
    public String getUrlPath() {
        return urlPath;
    }

    // None of the setters checks its argument; every column here is not null, so a missing value
    // fails only when the row is written.
    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setEnableStatus(String enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFromSystem(String fromSystem) {
        this.fromSystem = fromSystem;
    }

    public void setFromSystemDesc(String fromSystemDesc) {
        this.fromSystemDesc = fromSystemDesc;
    }

    public void setLocalSystem(String localSystem) {
        this.localSystem = localSystem;
    }

    // Pass the methods already joined with commas, for example "GET,POST", not a single string per
    // call.
    public void setMethods(String methods) {
        this.methods = methods;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
