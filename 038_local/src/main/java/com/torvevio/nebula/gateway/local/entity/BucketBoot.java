/*
 * Maps one Spring Boot service node (address, port, protocol, app type and optional group) to a
 * row of bucket_springboot, tied to exactly one BucketInfo through the bucket_info_id join column.
 * This class owns that link, while BucketInfo.bucketBoots only mirrors it, so the stored
 * relationship follows whatever setBucketInfo holds when the entity is flushed. The appliesTo
 * value of the Hibernate table annotation repeats the backtick-quoted JPA table name character for
 * character, which is how Hibernate attaches the table comment, so renaming one without the other
 * breaks that match.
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
 * 资源桶中的springBoot服务信息表
 * 	一个资源桶信息可能对应多个springBoot服务节点
 */
@ApiModel(value = "bucket_springboot", description = "资源桶中的spring boot信息")
@Entity
@Table(name = "`bucket_springboot`")
@org.hibernate.annotations.Table(appliesTo = "`bucket_springboot`", comment = "资源桶中的spring boot信息")
public class BucketBoot extends UuidEntity {
	private static final long serialVersionUID = 1587290524854555096L;
	
	/**
	 * 所属资源桶信息
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bucket_info_id", nullable = false, columnDefinition = "VARCHAR(255) COMMENT '桶中的spring boot节点，关联的桶信息'")
	@ApiModelProperty(value = "桶中的spring boot节点，关联的桶信息")
	private BucketInfo bucketInfo;
	
	/**
	 * Mapped as not nullable, so a node needs an address before it can be stored; the 64-character
	 * limit comes from the column definition, and the setter performs no format check.
	 */
	@Column(name = "ip", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT '节点的实际IP地址'")
	@ApiModelProperty(value = "节点的实际IP地址")
	private String ip;

	/**
	 * Boxed, so an unset port is null rather than 0; nothing in this class checks the range, so a
	 * value such as 70000 passes the setter unchanged into the int column.
	 */
	@Column(name = "port", nullable = false, columnDefinition = "int COMMENT 'spring boot节点的实际访问端口信息'")
	@ApiModelProperty(value = "spring boot节点的实际访问端口信息")
	private Integer port;
	
	/**
	 * 协议例如http 或者 https
	 */
	@Column(name = "agreement", length = 32, nullable = false, columnDefinition = "VARCHAR(32) COMMENT '支持的协议，只可能是http或者https'")
	@ApiModelProperty(value = "支持的协议，只可能是http或者https")
	private String agreement;

	@Column(name = "app_type", nullable = false, columnDefinition = "int COMMENT '此Node系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5'")
	@ApiModelProperty(value = "此系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
	private Integer appType;
	
	/**
	 * 分组编码，规则同bucketNodejs 中 groupCode 描述
	 */
	@Column(name = "group_code", nullable = true, columnDefinition = "VARCHAR(64) COMMENT '网关分组，没有填写就是默认分组'")
	@ApiModelProperty(value = "网关分组，没有填写就是默认分组。网关分组组要和负载分组策略配合使用，以实现限流、A/B测试、红绿测试等功能")
	private String groupCode;
	
	/**
	 * The association is lazy, so this may return a proxy whose fields load only on first access,
	 * which needs an open persistence context.
	 */
	public BucketInfo getBucketInfo() {
		return bucketInfo;
	}

	/**
	 * This is the owning side: the value set here, not membership in BucketInfo.bucketBoots, is
	 * what gets written to bucket_info_id.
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
	 * Null is accepted and, per the column comment, places the node in the default group.
	 */
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	
	public String getAgreement() {
		return agreement;
	}

	/**
	 * Any string is stored as given; keeping it to http or https is left to callers.
	 */
	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
}
