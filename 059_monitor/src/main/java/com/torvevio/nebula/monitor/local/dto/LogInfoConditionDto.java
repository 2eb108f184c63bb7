/*
 * Filter for the paged invocation-log query. Lombok @Data generates accessors, equals, hashCode
 * and toString, so adding a field adds all of them.
 */
package com.torvevio.nebula.monitor.local.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 接口调用日志的分页查询条件
 */
@Data
@ApiModel(value = "LogInfoConditionDto", description = "接口调用日志的分页查询条件")
public class LogInfoConditionDto {

    @ApiModelProperty(value = "调用类型：1发送（本系统调用外部），2接收（外部调用本系统）", required = true)
    private Integer invokeType;

    @ApiModelProperty("日志ID")
    private String logId;

    @ApiModelProperty("系统名称")
    private String sysName;

    @ApiModelProperty("系统描述")
    private String sysDesc;

    /**
     * Each range is a pair of millisecond bounds, and either end may be null; e.g. start 1000 with
     * end 5000 spans four seconds.
     */
    @ApiModelProperty("请求时间的起点（毫秒）")
    private Long requestTimeStart;

    @ApiModelProperty("请求时间的终点（毫秒）")
    private Long requestTimeEnd;

    @ApiModelProperty("响应时间的起点（毫秒）")
    private Long responseTimeStart;

    @ApiModelProperty("响应时间的终点（毫秒）")
    private Long responseTimeEnd;

    @ApiModelProperty("调用目标服务系统域名")
    private String targetDomain;

    @ApiModelProperty("调用来源服务系统名称（查询发送日志时必填）")
    private String sourceSysName;

    @ApiModelProperty("调用目标服务系统名称（查询接收日志时必填）")
    private String targetSysName;

    @ApiModelProperty("响应状态码")
    private String responseStatusCode;

    /**
     * Kept as a String, so compare with "200" or "201", not with numbers.
     */
    @ApiModelProperty("处理状态：200成功，201失败")
    private String responseStatus;

    @ApiModelProperty("在请求参数、请求头、请求体、响应体、响应cookie、响应头中检索的内容")
    private String content;

    /**
     * Counts from 1, unlike Spring's Pageable, which counts pages from 0.
     */
    @ApiModelProperty("页码，从1开始")
    private Integer page;

    @ApiModelProperty("每页条数")
    private Integer size;
}
