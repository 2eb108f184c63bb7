/*
 * Maps one Spring Boot node of a resource bucket to a row of the bucket_springboot table through
 * JPA, keeping its IP, port, protocol, application type and optional gateway group. Each row
 * belongs to one BucketInfo through the bucket_info_id foreign key. The bucketBoots set in
 * BucketInfo is only the inverse side, so the link is saved by setting bucketInfo here and not by
 * adding to that set.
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
 * 所有接入Spring Boot 的节点信息
 * 
 */
@ApiModel(value = "bucket_springboot", description = "资源桶中的spring boot信息")
@Entity
@Table(name = "bucket_springboot")
@org.hibernate.annotations.Table(appliesTo = "bucket_springboot", comment = "资源桶中的spring boot信息")
public class BucketBoot extends UuidEntity {
	private static final long serialVersionUID = 1587290524854555096L;
	/**
	 * Loaded lazily, so the BucketInfo is fetched only when first touched, and touching it after
	 * the persistence session has closed can throw a lazy-initialization error.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bucket_info_id", nullable = false, columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(value = "桶中的spring boot节点，关联的桶信息")
	private BucketInfo bucketInfo;
	/**
	 * Capped at 64 characters in the table, and the setter does no length check, so a longer value
	 * fails only when it is saved.
	 */
	@Column(name = "ip", nullable = false, length = 64, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "节点的实际IP地址")
	private String ip;
	@Column(name = "port", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "spring boot节点的实际访问端口信息")
	private Integer port;
	/**
	 * The setter stores any string, so keeping the value to http or https is left to the caller.
	 */
	@Column(name = "agreement", length = 32, nullable = false, columnDefinition = "VARCHAR2(32)")
	@ApiModelProperty("支持的协议，只可能是http或者https")
	private String agreement;
	@Column(name = "app_type", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "此系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
	private Integer appType;
	@Column(name = "group_code", nullable = true, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "网关分组，没有填写就是默认分组。网关分组组要和负载分组策略配合使用，以实现限流、A/B测试、红绿测试等功能")
	private String groupCode;

	public BucketInfo getBucketInfo() {
		return bucketInfo;
	}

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

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
}
