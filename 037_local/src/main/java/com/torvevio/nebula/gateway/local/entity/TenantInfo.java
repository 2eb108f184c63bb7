/*
 * JPA entity for table tenant_info that describes a top-level tenant: its code, name, lease
 * expiry, status flags and resource weight, the domains it owns, and the resource buckets that
 * serve it now and served it before. Domains are read through the inverse side of the link that
 * TenantDomain keeps. The two bucket references are separate many-to-one links, and nothing here
 * keeps them in step. Only getters and setters are present, so the defaults and column rules in
 * the annotations are the whole behaviour.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 顶级租户信息
 */
@ApiModel(value = "tenant_info", description = "网关-租户服务信息")
@Entity
@Table(name = "tenant_info")
@org.hibernate.annotations.Table(appliesTo = "tenant_info", comment = "网关-租户服务信息")
public class TenantInfo extends UuidOpEntity {

	private static final long serialVersionUID = -8509936413743207131L;
	
	/**
	 * Unique and at most 13 characters long, so no two tenants share a code.
	 */
	@Column(name = "tenant_code", nullable = false, unique = true, length = 13, columnDefinition = "VARCHAR2(13)")
	@ApiModelProperty(value = "租户编号")
	private String tenantCode;

	/**
	 * JSON output and form binding use the same pattern, and JSON renders the instant in GMT+8.
	 * For example, an instant at 16:00:00 UTC shows as 00:00:00 on the next day.
	 */
	@Column(name = "expire_time", nullable = false, columnDefinition = "DATE")
	@JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@ApiModelProperty(value = "租约到期时间")
	private Date expireTime;

	
	@Column(name = "tenant_name", nullable = false, length = 255, columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(value = "租户名称")
	private String tenantName;

	@Column(name = "web_Key", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "网址关键字")
	private String webKey;

	@Column(name = "remark", nullable = true, length = 512, columnDefinition = "VARCHAR2(512)")
	@ApiModelProperty(value = "租户信息备注")
	private String remark;

	/**
	 * The backticks make Hibernate quote the column name. The column is nullable, so getVirtual
	 * can return null, and callers must not unbox it without a check.
	 */
	@Column(name = "`virtual`", nullable = true, columnDefinition = "INT")
	@ApiModelProperty(value = "虚拟租户：1 虚拟；0 真实")
	private Boolean virtual;
	
	/**
	 * Not null, unlike virtual, so a tenant must have a state before it is saved.
	 */
	@Column(name = "state", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "租户状态：正常1；异常/禁用0")
	private Boolean state;

	/**
	 * Starts as an empty string, so a tenant saved without a channel still meets the not-null
	 * column.
	 */
	@Column(name = "channel", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "租户开通渠道")
	private String channel = "";
	
	/**
	 * Inverse side: mappedBy makes TenantDomain.tenantInfo own the key, so adding to this list
	 * alone writes nothing. No cascade is declared, so domains are saved on their own. On a new
	 * instance the list is null.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "tenantInfo")
	@ApiModelProperty(value = "租户使用的域名信息")
	private List<TenantDomain> tenantDomains;
	
	/**
	 * Starts at 5 for new instances; the column is nullable, so a null passed to setWeight is
	 * stored as null.
	 */
	@Column(name = "weight", nullable = true, columnDefinition = "INT")
    @io.swagger.annotations.ApiModelProperty(value = "租户资源权重")
    private Integer weight = 5;

	/**
	 * Separate from bucketInfo, and neither setter changes the other field, so the two references
	 * move only when each is set explicitly.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "previous_bucketInfo_id", nullable = true, columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(value = "上一个为该租户服务的桶信息")
	private BucketInfo previousBucketInfo;
	
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "bucketInfo_id", nullable = true, columnDefinition = "VARCHAR2(255)")
    @ApiModelProperty(value = "为该租户服务的桶信息")
    private BucketInfo bucketInfo;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getWebKey() {
		return webKey;
	}

	public void setWebKey(String webKey) {
		this.webKey = webKey;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getVirtual() {
		return virtual;
	}

	public void setVirtual(Boolean virtual) {
		this.virtual = virtual;
	}
	
	public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public List<TenantDomain> getTenantDomains() {
		return tenantDomains;
	}

	public void setTenantDomains(List<TenantDomain> tenantDomains) {
		this.tenantDomains = tenantDomains;
	}

	public BucketInfo getPreviousBucketInfo() {
		return previousBucketInfo;
	}

	public void setPreviousBucketInfo(BucketInfo previousBucketInfo) {
		this.previousBucketInfo = previousBucketInfo;
	}

	public BucketInfo getBucketInfo() {
	    return bucketInfo;
	}

	public void setBucketInfo(BucketInfo bucketInfo) {
	    this.bucketInfo = bucketInfo;
	}

}
