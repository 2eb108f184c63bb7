/*
 * Carries one resource bucket's settings as a mutable bean: its code, default and exclusivity
 * flags, validity, version, remark, service center type, the name of a route allocation rule and
 * an attached MicroServiceVo. Every getter and setter reads or writes its field directly with no
 * checks, so any Boolean flag can be set to null.
 */
package com.torvevio.nebula.gateway.sdk.vo;

import io.swagger.annotations.ApiModelProperty;

public class BucketInfoVo {
    private String id;

    @ApiModelProperty(value = "资源桶编号")
    private String bucketCode;

    /**
     * Starts false on a new instance; per its description only one bucket in the whole system is
     * the default.
     */
    @ApiModelProperty(value = "是否默认桶资源（全系统默认桶资源只有一个）")
    private Boolean approve = false;

    /**
     * Starts false, meaning the bucket is not held by a single tenant.
     */
    @ApiModelProperty(value = "该资源桶是否某个租户独占")
    private Boolean monopoly = false;//false 默认

    /**
     * Inverted sense: false means the bucket is valid and true means it has expired, so a new
     * instance starts as expired until set to false.
     */
    @ApiModelProperty(value = "资源桶是否有效,false有效，true失效")
    private Boolean expire = true;//true 失效

    @ApiModelProperty(name = "versionCode", value = "版本编码", required = false)
    private String versionCode;

    @ApiModelProperty(name = "versionValue", value = "版本值", required = true)
    private String versionValue;

    @ApiModelProperty(value = "备注说明")
    private String remark;

    @ApiModelProperty(name = "centerType", value = "资源桶使用的服务中心类型：", required = true)
    private String centerType;

    /**
     * Kept as a plain string code here, whereas MicroServiceVo holds the rule as a
     * RouteAllocationRuleStrategy object.
     */
    @ApiModelProperty(name = "routeAllocationType", value = "资源桶使用的路由分盘算法", required = false)
    private String routeAllocationType;

    private MicroServiceVo microService;

    public String getId() {
        return id;
    }

    public String getBucketCode() {
        return bucketCode;
    }

    public Boolean getApprove() {
        return approve;
    }

    public Boolean getMonopoly() {
        return monopoly;
    }

    public Boolean getExpire() {
        return expire;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionValue() {
        return versionValue;
    }

    public String getRemark() {
        return remark;
    }

    public String getCenterType() {
        return centerType;
    }

    public String getRouteAllocationType() {
        return routeAllocationType;
    }

    public MicroServiceVo getMicroService() {
        return microService;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBucketCode(String bucketCode) {
        this.bucketCode = bucketCode;
    }

    public void setApprove(Boolean approve) {
        this.approve = approve;
    }

    public void setMonopoly(Boolean monopoly) {
        this.monopoly = monopoly;
    }

    public void setExpire(Boolean expire) {
        this.expire = expire;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionValue(String versionValue) {
        this.versionValue = versionValue;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCenterType(String centerType) {
        this.centerType = centerType;
    }

    public void setRouteAllocationType(String routeAllocationType) {
        this.routeAllocationType = routeAllocationType;
    }

    public void setMicroService(MicroServiceVo microService) {
        this.microService = microService;
    }

}
