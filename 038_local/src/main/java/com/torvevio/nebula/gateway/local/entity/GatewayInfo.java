/*
 * Represents a gateway record in gateway_info, identified by a unique gateway code, with an
 * optional remark and the list of buckets bound to it. The list is the inverse side of
 * BucketInfo.gatewayInfo and is loaded lazily from the gateway_id column of bucket_info.
 */
package com.torvevio.nebula.gateway.local.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@ApiModel(value = "gateway_info", description = "网关主信息")
@Entity
@Table(name = "gateway_info")
@org.hibernate.annotations.Table(appliesTo = "gateway_info", comment = "网关主信息")
public class GatewayInfo extends UuidOpEntity {
	private static final long serialVersionUID = 2323694454732046542L;

	/**
	 * 网关编号 用户可自定义网关编号，但要与该系统其他网关编号不重复
	 */
    @Column(name = "gateway_code", nullable = false, unique = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT '网关编号'")
    @ApiModelProperty("网关编号")
	private String gatewayCode;
	
	/**
	 * 备注说明
	 */
	@Column(name = "remark", nullable = true, length = 255, columnDefinition = "VARCHAR(255) COMMENT '网关备注说明'")
	@ApiModelProperty("网关备注说明")
	private String remark;
	
	/**
	 * 使用该网关的资源桶信息
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "gatewayInfo")
	@ApiModelProperty(value = "使用该网关的桶资源信息")
	private List<BucketInfo> bucketInfos;

	public String getGatewayCode() {
		return gatewayCode;
	}

	/**
	 * A duplicate gatewayCode is rejected by the unique constraint when the row is written, not by
	 * this setter.
	 */
	public void setGatewayCode(String gatewayCode) {
		this.gatewayCode = gatewayCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the list itself, not a copy; it is null on a new instance until assigned.
	 */
	public List<BucketInfo> getBucketInfos() {
		return bucketInfos;
	}

	/**
	 * Setting this list alone does not rebind any bucket, since gateway_id is written only through
	 * each BucketInfo.setGatewayInfo.
	 */
	public void setBucketInfos(List<BucketInfo> bucketInfos) {
		this.bucketInfos = bucketInfos;
	}
}
