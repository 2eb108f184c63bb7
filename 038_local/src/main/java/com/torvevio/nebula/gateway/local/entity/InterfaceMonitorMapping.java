/*
 * Maps one row of the interface_monitor_mapping table, recording for a tenant how calls between an
 * internal system and an outside system are tied together: which side calls which, the domain on
 * the calling side, and the protocol, domain and port of the target. The class holds only
 * column-mapped fields with plain getters and setters, so every constraint comes from the JPA
 * column annotations and none from Java checks. The Swagger annotations repeat each column's
 * meaning for API documentation.
 */
package com.torvevio.nebula.gateway.local.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@ApiModel(value = "InterfaceMonitorMapping", description = "网关提供的外部系统接口监控模块所需要的映射关系记录信息")
@Entity
@Table(name = "interface_monitor_mapping")
@org.hibernate.annotations.Table(appliesTo = "interface_monitor_mapping", comment = "资源桶中的spring boot信息")
public class InterfaceMonitorMapping extends UuidEntity {
    /**
     * Fixed serial version, so serialized instances stay compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1440845480722439190L;
    /**
     * Every column in this class is declared non-nullable, yet the setters accept null, so a
     * missing value surfaces only when the row is written against the declared schema.
     */
    @Column(name = "tenant_code", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT '网关内部的某个顶级租户编号'")
    @ApiModelProperty(value = "网关内部的某个顶级租户编号")
    private String tenantCode;
    @Column(name = "monitor_name", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT '映射日志意义描述'")
    @ApiModelProperty(value = "映射日志意义描述")
    private String monitorName;
    /**
     * Per the column comment, 1 to 5 name the kind of client system, from the vendor management PC
     * system (1) to the native app (5); TenantDomain.appType lists the same values.
     */
    @Column(name = "app_type", nullable = false, columnDefinition = "int COMMENT '此Node系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5'")
    @ApiModelProperty(value = "此系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
    private Integer appType;
    @Column(name = "group_code", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT '应用系统类型下，可用的应用系统分组信息（如MDM、DMS、CPS等等）'")
    @ApiModelProperty(value = "应用系统类型下，可用的应用系统分组信息（如MDM、DMS、CPS等等）")
    private String groupCode;
    /**
     * Decides how sourceDomain is read: with 1 it is the domain an internal system uses to call
     * out, with 2 it is the outside caller's domain or IP; the column comment marks any other
     * value invalid, though nothing in this class rejects it.
     */
    @Column(name = "invoke_type", nullable = false, columnDefinition = "int COMMENT '调用类型：1、内部系统调用外部接口；2、外部系统调用内部系统接口；其他值无效'")
    @ApiModelProperty(value = "调用类型：1、内部系统调用外部接口；2、外部系统调用内部系统接口；其他值无效")
    private Integer invokeType;
    /**
     * Declared unique, so under the schema these annotations describe no two mappings may share a
     * source domain, even for different tenants or invoke types.
     */
    @Column(name = "source_domain", unique = true, nullable = false, length = 255,
            columnDefinition = "VARCHAR(255) COMMENT '内部系统向外部调用时所使用的调用域名;或者，外部系统向内部系统调用时使用的外部域名或者IP'")
    @ApiModelProperty(value = "内部系统向外部调用时所使用的调用域名;或者，外部系统向内部系统调用时使用的外部域名或者IP")
    private String sourceDomain;
    @Column(name = "target_domain", nullable = false, length = 255,
            columnDefinition = "VARCHAR(255) COMMENT '目标域名/IP使用的域名和IP，例如www.163.com或者203.0.113.133'")
    @ApiModelProperty(value = "目标域名/IP使用的域名和IP，例如www.163.com或者203.0.113.133")
    private String targetDomain;
    /**
     * Together with targetDomain and targetPort this gives the target address, and the column
     * comment limits it to http or https, for example https with port 443.
     */
    @Column(name = "target_agreement", nullable = false, length = 32, columnDefinition = "VARCHAR(32) COMMENT '目标域名/IP使用的协议，目前只支持http/https协议'")
    @ApiModelProperty(value = "目标域名/IP使用的协议，目前只支持http/https协议")
    private String targetAgreement;
    @Column(name = "target_port", nullable = false, columnDefinition = "INT COMMENT '目标域名/IP使用的端口'")
    @ApiModelProperty(value = "目标域名/IP使用的端口")
    private Integer targetPort;
    @Column(name = "remark", nullable = false, length = 512, columnDefinition = "VARCHAR(512) COMMENT '接口调用映射信息说明'")
    @ApiModelProperty(value = "接口调用映射信息说明")
    private String remark;

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public Integer getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(Integer invokeType) {
        this.invokeType = invokeType;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public void setSourceDomain(String sourceDomain) {
        this.sourceDomain = sourceDomain;
    }

    public String getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public String getTargetAgreement() {
        return targetAgreement;
    }

    public void setTargetAgreement(String targetAgreement) {
        this.targetAgreement = targetAgreement;
    }

    public Integer getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(Integer targetPort) {
        this.targetPort = targetPort;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
