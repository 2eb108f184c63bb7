/*
 * JPA entity for table tenant_domain that binds one full domain to a tenant, to the business
 * system type it routes to, and to a flag for whether the domain is external. It is the owning
 * side of the tenant link, so its tenant_id column is what TenantInfo.getTenantDomains reads back.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 顶级租户域名信息对象
 */
@ApiModel(value = "tenant_domain", description = "租户域名信息")
@Entity
@Table(name = "tenant_domain")
@org.hibernate.annotations.Table(appliesTo = "tenant_domain", comment = "租户域名信息")
public class TenantDomain extends UuidEntity {

	private static final long serialVersionUID = 4044531452347475189L;

	/**
	 * Lazy, so the tenant is loaded on first access, and reading it after the persistence session
	 * has closed can fail. Setting this field is what stores the link.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tenant_id", nullable = false)
	private TenantInfo tenantInfo;

	/**
	 * Unique across the whole table, so a domain belongs to at most one tenant.
	 */
	@Column(name = "domain", nullable = false, length = 64, unique = true, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "完整的域名信息")
	private String domain;

	@Column(name = "app_type", nullable = false, length = 64, columnDefinition = "INT")
	@ApiModelProperty(value = "此域名路由的业务系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
	private Integer appType;
	
	/**
	 * Starts as true, so a new domain counts as external unless it is set otherwise; the Boolean
	 * is stored in an INT column.
	 */
	@Column(name = "external", nullable = false, columnDefinition = "INT")
    @ApiModelProperty(value = "外部域路由：外部域路由到Nodejs集群；内部域路由到Spring boot集群")
    private Boolean external = true;

	public TenantInfo getTenantInfo() {
		return tenantInfo;
	}

	public void setTenantInfo(TenantInfo tenantInfo) {
		this.tenantInfo = tenantInfo;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public Boolean getExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

}
