/*
 * Represents a resource bucket, the unit that groups Node.js and Spring Boot service nodes under
 * one gateway, stored in bucket_info. Each bucket points to one GatewayInfo through gateway_id,
 * and the node entities point back to it through their own bucket_info_id columns, which the two
 * sets here read. A new instance starts with approve and monopoly false and expire true, so by the
 * column comment it begins as invalid until expire is set to false.
 */
package com.torvevio.nebula.gateway.local.entity;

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
 * 资源桶信息表<br/>
 * 	将nodejs 和 spring boot 服务打散到资源桶中管理
 */
@ApiModel(value = "bucket_Info", description = "资源桶信息")
@Entity
@Table(name = "`bucket_info`")
@org.hibernate.annotations.Table(appliesTo = "`bucket_info`", comment = "资源桶信息")
public class BucketInfo extends UuidOpEntity {
	private static final long serialVersionUID = 3038317995895108024L;

	/**
	 * 资源桶编号 用户可自定义编号，但要与该系统其他桶资源编号不重复
	 */
	@Column(name = "bucket_code", nullable = false, unique = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT '资源桶编号'")
	@ApiModelProperty("资源桶编号")
	private String bucketCode;

	/**
	 * 是否默认资源桶。
	 */
	@Column(name = "approve", nullable = false, columnDefinition = "tinyint(1) COMMENT '是否默认桶资源（全系统默认桶资源只有一个）'")
	@ApiModelProperty("是否默认桶资源（全系统默认桶资源只有一个）")
	private Boolean approve = false;
	
	/**
	 * 是否某个租户独占。
	 */
	@Column(name = "monopoly", nullable = false, columnDefinition = "tinyint(1) COMMENT '该资源桶是否某个租户独占'")
	@ApiModelProperty("该资源桶是否某个租户独占")
	private Boolean monopoly = false;
	
	/**
	 * 资源桶是否有效，也可简化为开关桶资源
	 */
	@Column(name = "expire", nullable = false, columnDefinition = "tinyint(1) COMMENT '资源桶是否有效,false有效，true失效'")
	@ApiModelProperty("资源桶是否有效,false有效，true失效")
	private Boolean expire = true;
	
	/**
	 * 版本控制编码。
	 */
	@Column(name = "version_code", nullable = false, columnDefinition = "VARCHAR(64) COMMENT ' 版本编码 '")
	@ApiModelProperty(name = "versionCode", value = "版本编码", required = false)
	private String versionCode;
	
	/**
	 * 版本属性值
	 */
	@Column(name = "version_value", nullable = false, columnDefinition = "Varchar(64) COMMENT '版本值'")
	@ApiModelProperty(name = "versionValue", value = "版本值", required = true)
	private String versionValue;

	/**
	 * 备注说明
	 */
	@Column(name = "remark", nullable = true, length = 255, columnDefinition = "VARCHAR(255) COMMENT '网关备注说明'")
	@ApiModelProperty("备注说明")
	private String remark;

	/**
	 * 当前桶资源所属的网关信息
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "gateway_id", nullable = false, columnDefinition = "VARCHAR(255) COMMENT '桶资源绑定的网关信息'")
	@ApiModelProperty(value = "桶资源绑定的网关信息")
	private GatewayInfo gatewayInfo;
	
	/**
	 * 该网关配置的nodejs节点路由信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "bucketInfo")
	@ApiModelProperty(value = "该网关配置的nodejs节点路由信息")
	private Set<BucketNodejs> bucketNodejss;
	
	/**
	 * 该网关配置的springboot节点路由信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "bucketInfo")
	@ApiModelProperty(value = "该网关配置的springboot节点路由信息")
	private Set<BucketBoot> bucketBoots;
	
	public String getBucketCode() {
		return bucketCode;
	}

	/**
	 * bucketCode carries a unique constraint: inserting a second bucket with an existing code
	 * fails at the database, not in this setter.
	 */
	public void setBucketCode(String bucketCode) {
		this.bucketCode = bucketCode;
	}

	public Boolean getApprove() {
		return approve;
	}

	/**
	 * Marks the default bucket; the single-default rule in the column comment is not checked here,
	 * so setting true on two buckets is not rejected by this class.
	 */
	public void setApprove(Boolean approve) {
		this.approve = approve;
	}

	public Boolean getMonopoly() {
		return monopoly;
	}

	/**
	 * Stored as a non-null flag that defaults to false; a null passed here replaces that default.
	 */
	public void setMonopoly(Boolean monopoly) {
		this.monopoly = monopoly;
	}

	public Boolean getExpire() {
		return expire;
	}

	/**
	 * The sense is inverted: false means the bucket is valid and true means it is invalid. Passing
	 * null replaces the true default with a value the non-null column cannot hold.
	 */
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

	/**
	 * Owning side of GatewayInfo.bucketInfos; assigning a gateway here is what writes gateway_id.
	 */
	public void setGatewayInfo(GatewayInfo gatewayInfo) {
		this.gatewayInfo = gatewayInfo;
	}

	/**
	 * Returns the field itself rather than a copy; it stays null on an instance built with new
	 * until a set is assigned, and is filled from bucket_nodejs rows lazily on a managed instance.
	 */
	public Set<BucketNodejs> getBucketNodejss() {
		return bucketNodejss;
	}

	/**
	 * Replacing or editing this set does not move nodes between buckets, because the mappedBy side
	 * writes no foreign key; call BucketNodejs.setBucketInfo on each node instead.
	 */
	public void setBucketNodejss(Set<BucketNodejs> bucketNodejss) {
		this.bucketNodejss = bucketNodejss;
	}

    public Set<BucketBoot> getBucketBoots() {
        return bucketBoots;
    }

    /**
     * Same inverse rule as the Node.js set: the link is changed through BucketBoot.setBucketInfo,
     * not by editing this set.
     */
    public void setBucketBoots(Set<BucketBoot> bucketBoots) {
        this.bucketBoots = bucketBoots;
    }
}
