/*
 * Maps one Node.js service node to a row of bucket_nodejs, with the same shape as the Spring Boot
 * node entity: a required link to its BucketInfo, address, port, protocol, app type code and an
 * optional group code. The bucket_info_id join column on this side holds the relationship, and
 * BucketInfo.bucketNodejss is the inverse view of it, loaded through that column.
 */
package com.torvevio.nebula.gateway.local.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 资源桶中的nodejs服务信息表
 */
@ApiModel(value = "bucket_nodejs", description = "资源桶中的nodejs信息")
@Entity
@Table(name = "`bucket_nodejs`")
@org.hibernate.annotations.Table(appliesTo = "`bucket_nodejs`", comment = "资源桶中的nodejs信息")
public class BucketNodejs extends UuidEntity {

	private static final long serialVersionUID = -3308866958799785880L;

	/**
	 * 所属资源桶信息
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bucket_info_id", nullable = false, columnDefinition = "VARCHAR(255) COMMENT '桶中的nodejs节点，关联的桶信息'")
	@ApiModelProperty(value = "桶中的nodejs节点，关联的桶信息")
	private BucketInfo bucketInfo;
	
	/**
	 * A required column of at most 64 characters per its definition; the setter stores the text
	 * without validating it as an address.
	 */
	@Column(name = "ip", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT 'nodejs节点的实际IP地址'")
	@ApiModelProperty(value = "nodejs节点的实际IP地址")
	private String ip;
	
	/**
	 * Boxed, so a missing port reads as null; no range check exists here, so any Integer the
	 * caller passes reaches the int column.
	 */
	@Column(name = "port", nullable = false, columnDefinition = "int COMMENT 'nodejs节点的实际访问端口信息'")
	@ApiModelProperty(value = "nodejs节点的实际访问端口信息")
	private Integer port; 
	
	/**
	 * 协议例如http 或者 https
	 */
	@Column(name = "agreement", length = 32, nullable = false, columnDefinition = "VARCHAR(32) COMMENT '支持的协议，只可能是http或者https'")
	@ApiModelProperty(value = "支持的协议，只可能是http或者https")
	private String agreement;
	
	/**
	 * The codes 1 to 5 are defined only in the column comment; the setter accepts any Integer, so
	 * an out-of-list code such as 9 is stored as given.
	 */
	@Column(name = "app_type", nullable = false, columnDefinition = "int COMMENT '此Node系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5'")
	@ApiModelProperty(value = "此Node系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
	private Integer appType;

	/**
	 * 分组编码，没有填写就是默认分组，需和负载分组策略配合使用
	 */
	@Column(name = "group_code", nullable = true, columnDefinition = "VARCHAR(64) COMMENT '网关分组，没有填写就是默认分组'")
	@ApiModelProperty(value = "网关分组，没有填写就是默认分组。网关分组组要和负载分组策略配合使用，以实现限流、A/B测试、红绿测试等功能")
	private String groupCode;

	/**
	 * Lazily fetched, so the returned bucket may be a proxy that needs an open persistence context
	 * when its fields are read.
	 */
	public BucketInfo getBucketInfo() {
		return bucketInfo;
	}

	/**
	 * Setting the bucket here writes bucket_info_id; adding the node to BucketInfo.bucketNodejss
	 * alone leaves the column unchanged.
	 */
	public void setBucketInfo(BucketInfo bucketInfo) {
		this.bucketInfo = bucketInfo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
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

	/**
	 * Null means the default group; per the field comment this only has effect together with a
	 * load-balancing group strategy.
	 */
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getAgreement() {
		return agreement;
	}

	/**
	 * No check limits the value to http or https; the column holds up to 32 characters.
	 */
	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
}
