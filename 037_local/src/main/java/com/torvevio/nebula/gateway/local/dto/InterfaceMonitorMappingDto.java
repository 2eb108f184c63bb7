/*
 * Carries one mapping between a monitored interface and the tenant, service and gateway group it
 * belongs to, along with its invoke type and its source and target domains. It is a plain mutable
 * holder: every field starts null and is only read and written through its getter and setter, with
 * no checks on the values.
 */
package com.torvevio.nebula.gateway.local.dto;

/**
 * @description  接口与服务映射Dto
 */
public class InterfaceMonitorMappingDto
{
    //租户code
    private String tenantCode;

    //接口名称
    private String monitorName;

    //服务名称
    private String bucketCode;

    //网关分组code
    private String groupCode;

    //请求类型
    private Integer invokeType;

    //请求源
    private String sourceDomain;

    //映射目标
    private String targetDomain;

    public String getTenantCode()
    {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode)
    {
        this.tenantCode = tenantCode;
    }

    public String getMonitorName()
    {
        return monitorName;
    }

    public void setMonitorName(String monitorName)
    {
        this.monitorName = monitorName;
    }

    public String getBucketCode()
    {
        return bucketCode;
    }

    public void setBucketCode(String bucketCode)
    {
        this.bucketCode = bucketCode;
    }

    public String getGroupCode()
    {
        return groupCode;
    }

    public void setGroupCode(String groupCode)
    {
        this.groupCode = groupCode;
    }

    /**
     * This is a boxed Integer, so it is null until set, and unboxing it to int before then throws
     * NullPointerException.
     */
    public Integer getInvokeType()
    {
        return invokeType;
    }

    public void setInvokeType(Integer invokeType)
    {
        this.invokeType = invokeType;
    }

    public String getSourceDomain()
    {
        return sourceDomain;
    }

    public void setSourceDomain(String sourceDomain)
    {
        this.sourceDomain = sourceDomain;
    }

    public String getTargetDomain()
    {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain)
    {
        this.targetDomain = targetDomain;
    }
}
