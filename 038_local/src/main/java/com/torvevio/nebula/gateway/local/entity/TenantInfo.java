/*
 * Maps the tenant_info table, one row per tenant, holding its unique code, lease expiry, name, web
 * key, status flags, opening channel and resource weight. It links to the TenantDomain rows that
 * point back at it and to two bucket records: the one serving the tenant now and the one that
 * served it before. Getters and setters only read and write the fields, so these relations are
 * kept consistent by the code that assigns them, not by this class.
 */
package com.torvevio.nebula.gateway.local.entity;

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

@ApiModel(value = "tenant_info", description = "网关-租户服务信息")
@Entity
@Table(name = "`tenant_info`")
@org.hibernate.annotations.Table(appliesTo = "`tenant_info`", comment = "网关-租户服务信息")
public class TenantInfo extends UuidOpEntity {
    private static final long serialVersionUID = -8509936413743207131L;

    /**
     * Unique and at most 13 characters in the declared schema; TenantDomain rows reach a tenant
     * through its primary key via tenant_id, not through this code.
     */
    @Column(name = "tenant_code", nullable = false, unique = true, length = 13, columnDefinition = "VARCHAR(13) COMMENT '租户编号'")
    @ApiModelProperty(value = "租户编号")
    private String tenantCode;

    @Column(name = "expire_time", nullable = false, columnDefinition = "datetime COMMENT '租约到期时间'")
    @ApiModelProperty(value = "租约到期时间")
    private Date expireTime;

    @Column(name = "tenant_name", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT '租户名称'")
    @ApiModelProperty(value = "租户名称")
    private String tenantName;

    @Column(name = "web_Key", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT '网址关键字'")
    @ApiModelProperty(value = "网址关键字")
    private String webKey;

    @Column(name = "remark", nullable = true, length = 512, columnDefinition = "VARCHAR(512) COMMENT '租户信息备注'")
    @ApiModelProperty(value = "租户信息备注")
    private String remark;

    /**
     * The backticks make Hibernate quote the column name, since virtual can clash with a reserved
     * word in the database; unlike state, this column accepts null.
     */
    @Column(name = "`virtual`", nullable = true, columnDefinition = "tinyint(1) COMMENT '虚拟租户：1 虚拟；0 真实'")
    @ApiModelProperty(value = "虚拟租户：1 虚拟；0 真实")
    private Boolean virtual;

    /**
     * True marks a normal tenant and false an abnormal or disabled one, per the column comment;
     * the column is non-nullable but the field starts as null, so it must be set before saving.
     */
    @Column(name = "state", nullable = false, columnDefinition = "tinyint(1) COMMENT '租户状态：正常1；异常/禁用0'")
    @ApiModelProperty(value = "租户状态：正常1；异常/禁用0")
    private Boolean state;

    /**
     * Starts non-null so that the non-nullable channel column is satisfied when no channel is
     * given.
     */
    @Column(name = "channel", nullable = false, length = 64, columnDefinition = "VARCHAR(64) COMMENT '租户开通渠道'")
    @ApiModelProperty(value = "租户开通渠道")
    private String channel = "";

    /**
     * Defaults to 5 for new instances; the column accepts null, so after setWeight(null) the row
     * is stored with no weight.
     */
    @Column(name = "weight", nullable = true, columnDefinition = "int(11) COMMENT '租户资源权重'")
    @ApiModelProperty(value = "租户资源权重")
    private Integer weight = 5;

    /**
     * Inverse side of the link owned by TenantDomain.tenantInfo, loaded lazily: adding a domain to
     * this list alone writes nothing, so the domain's own tenant must be set for the link to be
     * stored.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "tenantInfo")
    @ApiModelProperty(value = "租户使用的域名信息")
    private List<TenantDomain> tenantDomains;

    /**
     * Kept alongside bucketInfo so the tenant keeps a reference to the bucket that served it
     * before; both join columns accept null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "previous_bucketInfo_id", nullable = true, columnDefinition = "VARCHAR(255) COMMENT '上一个为该租户服务的桶信息'")
    @ApiModelProperty(value = "上一个为该租户服务的桶信息")
    private BucketInfo previousBucketInfo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "bucketInfo_id", nullable = true, columnDefinition = "VARCHAR(255) COMMENT '为该租户服务的桶信息'")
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

    /**
     * Returns the held list itself, so changes made through it alter this entity's in-memory
     * relation but, being on the inverse side, are not persisted.
     */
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
