/*
 * Mutable query-parameter holder for paging through interface logs stored in Elasticsearch. Spring
 * binds request parameters onto its fields through the setters, and the fields left unset stay
 * null. Date fields carry a fixed text pattern for binding. The accessors only read and write
 * fields, with no checks or defaults.
 */
package com.torvevio.nebula.gateway.local.dto;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @description 接口日志（ES）分页查询条件Dto，由查询参数绑定；未填写的条件不参与查询
 */
public class LogInfoConditionDto
{
    /**
     * String filters are kept exactly as sent; this class neither trims nor checks them.
     */
    private String logId;

    private String tenantCode;

    private String monitorName;

    /**
     * Bound from parameter text in the pattern year-month-day hour:minute:second; text in another
     * format fails binding instead of being parsed loosely.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date requestTimeStart;

    /**
     * Same pattern as the field above; nothing here checks that the end comes after the start.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date requestTimeEnd;

    /**
     * A wrapper type, so an absent parameter stays null rather than becoming 0.
     */
    private Integer invokeType;

    private String targetDomain;

    /**
     * Response time bounds use the same binding pattern as the request time fields.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date responseTimeStart;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date responseTimeEnd;

    /**
     * Held as text, not a number.
     */
    private String responseCode;

    /**
     * 在请求参数、请求头、请求体、响应体、响应cookies、响应头中检索的内容
     */
    private String content;

    /**
     * The accessors below only read or write their fields.
     */
    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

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

    public Date getRequestTimeStart()
    {
        return requestTimeStart;
    }

    public void setRequestTimeStart(Date requestTimeStart)
    {
        this.requestTimeStart = requestTimeStart;
    }

    public Date getRequestTimeEnd()
    {
        return requestTimeEnd;
    }

    public void setRequestTimeEnd(Date requestTimeEnd)
    {
        this.requestTimeEnd = requestTimeEnd;
    }

    public Integer getInvokeType()
    {
        return invokeType;
    }

    public void setInvokeType(Integer invokeType)
    {
        this.invokeType = invokeType;
    }

    public String getTargetDomain()
    {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain)
    {
        this.targetDomain = targetDomain;
    }

    public Date getResponseTimeStart()
    {
        return responseTimeStart;
    }

    public void setResponseTimeStart(Date responseTimeStart)
    {
        this.responseTimeStart = responseTimeStart;
    }

    public Date getResponseTimeEnd()
    {
        return responseTimeEnd;
    }

    public void setResponseTimeEnd(Date responseTimeEnd)
    {
        this.responseTimeEnd = responseTimeEnd;
    }

    public String getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(String responseCode)
    {
        this.responseCode = responseCode;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
