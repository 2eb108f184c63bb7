/*
 * Maps a gateway to the gateway_info table through JPA, with a unique gateway code and an optional
 * remark. Its bucketInfos list is the inverse side of the gatewayInfo field in BucketInfo, and the
 * foreign key lives in bucket_info. A bucket is therefore attached by setting its gatewayInfo, and
 * the lazy list is filled only when it is read inside an open persistence session.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * @description 网关主配置信息
 */
@ApiModel(value = "gateway_info", description = "网关主信息")
@Entity
@Table(name = "gateway_info")
@org.hibernate.annotations.Table(appliesTo = "gateway_info", comment = "网关主信息")
public class GatewayInfo extends UuidOpEntity
{
    private static final long serialVersionUID = 2323694454732046542L;

    /**
     * Unique, so a second gateway with the same code breaks the constraint on save.
     */
    @Column(name = "gateway_code", nullable = false, unique = true, length = 64, columnDefinition = "VARCHAR2(64)")
    @ApiModelProperty(value = "网关编号")
    private String gatewayCode;

    @Column(name = "remark", nullable = true, length = 255, columnDefinition = "VARCHAR2(255)")
    @ApiModelProperty(value = "网关备注说明")
    private String remark;

    /**
     * A List with no ordering declared, so the order of the buckets comes from the query that
     * loads them.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "gatewayInfo")
    @ApiModelProperty(value = "使用该网关的桶资源信息")
    private List<BucketInfo> bucketInfos;

    public String getGatewayCode()
    {
        return gatewayCode;
    }

    public void setGatewayCode(String gatewayCode)
    {
        this.gatewayCode = gatewayCode;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public List<BucketInfo> getBucketInfos()
    {
        return bucketInfos;
    }

    public void setBucketInfos(List<BucketInfo> bucketInfos)
    {
        this.bucketInfos = bucketInfos;
    }
}
