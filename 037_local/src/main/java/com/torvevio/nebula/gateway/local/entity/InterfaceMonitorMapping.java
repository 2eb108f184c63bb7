/*
 * JPA entity for table interface_monitor_mapping that records, for one top-level tenant, how a
 * call between an internal and an external system is matched and where it goes. The source domain
 * identifies the call, and the target protocol, domain and port give the destination. The class
 * has only mapped fields with plain getters and setters, so all its rules sit in the column
 * annotations. Every column declared here is mapped not null, and source_domain is also declared
 * unique.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 网关提供的外部系统接口监控模块所需要的映射关系记录信息
 */
@ApiModel(value="InterfaceMonitorMapping", description="网关提供的外部系统接口监控模块所需要的映射关系记录信息")
@Entity
@Table(name = "interface_monitor_mapping")
@org.hibernate.annotations.Table(appliesTo = "interface_monitor_mapping", comment = "资源桶中的spring boot信息")
public class InterfaceMonitorMapping extends UuidEntity {

    /**
     * Keep this value fixed so that serialized forms of this entity stay readable; changing it
     * breaks deserialization of data written before.
     */
    private static final long serialVersionUID = 1440845480722439190L;

	/**
	 * columnDefinition is written verbatim into generated DDL, so its VARCHAR2 size and the length
	 * attribute have to be changed together.
	 */
	@Column(name="tenant_code", nullable=false, length = 255, columnDefinition="VARCHAR2(255)")
    @ApiModelProperty(value = "网关内部的某个顶级租户编号")
    private String tenantCode;
    
    @Column(name="monitor_name", nullable=false, length = 255, columnDefinition="VARCHAR2(255)")
    @ApiModelProperty(value = "映射日志意义描述")
    private String monitorName;
    
    
    /**
     * Only the codes 1 to 5 listed in the property text have a meaning; the entity accepts any
     * Integer, so range checks are left to callers.
     */
    @Column(name="app_type", nullable=false, columnDefinition="INT")
    @ApiModelProperty(value = "此系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
    private Integer appType;
    
    // 应用系统类型下，可用的应用系统分组信息（如MDM、DMS、CPS等等）
    
    @Column(name="group_code", nullable=false, length = 64, columnDefinition="VARCHAR2(64)")
    @ApiModelProperty(value = "应用系统类型下，可用的应用系统分组信息（如MDM、DMS、CPS等等）")
    private String groupCode;
	
    // 1、内部系统调用外部系统接口；2、外部系统调用内部系统接口；其他值无效
    @Column(name="invoke_type", nullable=false, columnDefinition="INT")
    @ApiModelProperty(value = "调用类型：1、内部系统调用外部接口；2、外部系统调用内部系统接口；其他值无效")
    private Integer invokeType;

    /**
     * The unique flag covers this column alone, not tenant plus domain, so two mappings with the
     * same source domain cannot both be stored, even for different tenants.
     */
    @Column(name="source_domain", unique = true, nullable=false, length = 255, columnDefinition="VARCHAR2(255)")
    @ApiModelProperty(value = "内部系统向外部调用时所使用的调用域名;或者，外部系统向内部系统调用时使用的外部域名或者IP")
    private String sourceDomain;

    @Column(name="target_domain", nullable=false, length = 255, columnDefinition="VARCHAR2(255)")
    @ApiModelProperty(value = "目标域名/IP使用的域名和IP，例如www.163.com或者203.0.113.133")
    private String targetDomain;
    
    /**
     * Read together with targetDomain and targetPort as one endpoint; the protocol text is stored
     * as given, and nothing here checks that it is http or https.
     */
    @Column(name="target_agreement", nullable=false, length = 32, columnDefinition="VARCHAR2(32)")
    @ApiModelProperty(value = "目标域名/IP使用的协议，目前只支持http/https协议")
    private String targetAgreement;
    
    /**
     * Boxed, so an unset port is null rather than 0, and the not-null mapping will not accept it.
     */
    @Column(name="target_port", nullable=false, columnDefinition="INT")
    @ApiModelProperty(value = "目标域名/IP使用的端口")
    private Integer targetPort;
    
    /**
     * Unlike the remark on TenantInfo, this one is mapped not null, so every mapping needs some
     * remark before it is saved.
     */
    @Column(name="remark", nullable=false, length = 512, columnDefinition="VARCHAR2(512)")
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
