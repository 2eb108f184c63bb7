/*
 * Maps a resource bucket to the bucket_info table through JPA: a unique bucket code, flags for
 * default, tenant monopoly and expiry, a version code and value, and a remark. Each bucket belongs
 * to one GatewayInfo through the gateway_id foreign key and has sets of BucketNodejs and
 * BucketBoot nodes. Those two sets are the inverse side of the nodes' bucketInfo fields, so adding
 * a node to a set saves nothing until the node's own bucketInfo is set. All three relations load
 * lazily and must be read while a persistence session is open.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 资源桶信息，其中包含了一组节点列表
 * 
 */
@ApiModel(value = "bucket_Info", description = "资源桶信息")
@Entity
@Table(name = "`bucket_info`")
@org.hibernate.annotations.Table(appliesTo = "`bucket_info`", comment = "资源桶信息")
public class BucketInfo extends UuidOpEntity {
	private static final long serialVersionUID = 3038317995895108024L;
	/**
	 * Unique across the table, so saving a second bucket with the same code breaks the constraint.
	 */
	@Column(name = "bucket_code", nullable = false, unique = true, length = 64, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(value = "资源桶编号")
	private String bucketCode;
	/**
	 * This Boolean is held in an INT column, so the JPA provider and database dialect turn true
	 * and false into numbers.
	 */
	@Column(name = "approve", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "是否默认桶资源（全系统默认桶资源只有一个）")
	private Boolean approve = false;
	@Column(name = "monopoly", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "该资源桶是否某个租户独占")
	private Boolean monopoly = false;
	/**
	 * Starts as true, which by the column's own description means a freshly built bucket counts as
	 * expired until it is set to false.
	 */
	@Column(name = "expire", nullable = false, columnDefinition = "INT")
	@ApiModelProperty(value = "资源桶是否有效,false有效，true失效")
	private Boolean expire = true;
	/**
	 * Not null in the table, so it must be set before saving, and versionValue below must be set
	 * too.
	 */
	@Column(name = "version_code", nullable = false, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(name = "versionCode", value = "版本编码", required = false)
	private String versionCode;
	@Column(name = "version_value", nullable = false, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(name = "versionValue", value = "版本值", required = true)
	private String versionValue;
	@Column(name = "remark", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(value = "备注说明")
	private String remark;
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "gateway_id", nullable = false, columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(value = "桶资源绑定的网关信息")
	private GatewayInfo gatewayInfo;
	/**
	 * No initializer, so on a new bucket this is null rather than empty until it is set or loaded
	 * by the JPA provider.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "bucketInfo")
	@ApiModelProperty(value = "该网关配置的nodejs节点路由信息")
	private Set<BucketNodejs> bucketNodejss;
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "bucketInfo")
	@ApiModelProperty(value = "该网关配置的springboot节点路由信息")
	private Set<BucketBoot> bucketBoots;

	public String getBucketCode() {
		return bucketCode;
	}

	public void setBucketCode(String bucketCode) {
		this.bucketCode = bucketCode;
	}

	public Boolean getApprove() {
		return approve;
	}

	public void setApprove(Boolean approve) {
		this.approve = approve;
	}

	public Boolean getMonopoly() {
		return monopoly;
	}

	public void setMonopoly(Boolean monopoly) {
		this.monopoly = monopoly;
	}

	public Boolean getExpire() {
		return expire;
	}

	public void setExpire(Boolean expire) {
		this.expire = expire;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionValue() {
		return versionValue;
	}

	public void setVersionValue(String versionValue) {
		this.versionValue = versionValue;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public GatewayInfo getGatewayInfo() {
		return gatewayInfo;
	}

	public void setGatewayInfo(GatewayInfo gatewayInfo) {
		this.gatewayInfo = gatewayInfo;
	}

	public Set<BucketNodejs> getBucketNodejss() {
		return bucketNodejss;
	}

	public void setBucketNodejss(Set<BucketNodejs> bucketNodejss) {
		this.bucketNodejss = bucketNodejss;
	}

	public Set<BucketBoot> getBucketBoots() {
		return bucketBoots;
	}

	public void setBucketBoots(Set<BucketBoot> bucketBoots) {
		this.bucketBoots = bucketBoots;
	}
}
