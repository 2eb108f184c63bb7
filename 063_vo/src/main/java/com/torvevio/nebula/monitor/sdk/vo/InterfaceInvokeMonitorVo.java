/*
 * Carries one interface-invocation monitoring record between layers: its tenant, enable flag,
 * source and local system, the request methods (a comma-separated string), the URL path, the log
 * retention period and its unit, and the create and modify audit fields. Lombok generates the
 * accessors, and the helper methods at the end use those setters to blank the audit fields. Both
 * Date fields are written to and read from JSON and form input as "yyyy-MM-dd HH:mm:ss", with JSON
 * using GMT+8, so 2024-01-02 03:04:05 travels as that text.
 */
package com.torvevio.nebula.monitor.sdk.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Equality and hashCode cover every field, the id and audit fields included, so two records that
 * differ only in modifyTime are not equal.
 */
@ApiModel(value = "InterfaceInvokeMonitorVo", description = "接口监控系统对象vo")
@Data
@EqualsAndHashCode
@ToString
public class InterfaceInvokeMonitorVo {

  /**
   * 租户编码
   */
  @ApiModelProperty(name = "tenant_code", value = "租户编码")
  private String tenantCode;

  /**
   * 启禁用标记
   */
  @ApiModelProperty(name = "enableStatus", value = "启禁用标记")
  private String enableStatus;

  /**
   * 接口调用映射信息说明
   */
  @ApiModelProperty("接口调用映射信息说明")
  private String remark;

  /**
   * 来源系统
   */
  @ApiModelProperty("来源系统")
  private String fromSystem;

  /**
   * 来源系统描述
   */
  @ApiModelProperty("来源系统描述")
  private String fromSystemDesc;

  /**
   * 对应系统
   */
  @ApiModelProperty("对应系统")
  private String localSystem;

  /**
   * 适配的请求方法，多个以" , "分割
   */
  @ApiModelProperty("适配的请求方法，多个以”,“分割")
  private String methods;

  /**
   * url地址
   */
  @ApiModelProperty("URL地址")
  private String urlPath;

  /**
   * 创建人账号
   */
  @ApiModelProperty(name = "createAccount", value = "创建人账号")
  private String createAccount;

  /**
   * 创建人名称
   */
  @ApiModelProperty(name = "createName", value = "创建人名称")
  private String createName;

  /**
   * 创建时间
   */
  @ApiModelProperty(name = "createTime", value = "创建时间")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  private Date createTime;

  /**
   * 更新人账号
   */
  @ApiModelProperty(name = "modifyAccount", value = "更新人账号")
  private String modifyAccount;

  /**
   * 更新人名称
   */
  @ApiModelProperty(name = "createName", value = "更新人名称")
  private String modifyName;

  /**
   * 最后修改时间
   */
  @ApiModelProperty(name = "modifyTime", value = "最后更新时间")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  private Date modifyTime;

  /**
   * 主键id
   */
  @ApiModelProperty(value = "主键id")
  private String id;

  /**
   * 日期存放周期
   */
  @ApiModelProperty("日期存放周期")
  private Integer logSaveCycle;

  /**
   * 日志存放周期单位 <br/>
   * 1. 年 (year)<br/>
   * 2. 天 (day)
   */
  @ApiModelProperty("日志存放周期单位")
  private String cycleUnit;

  /**
   * Clears modifyTime, modifyAccount and modifyName through the generated setters and leaves the
   * create fields untouched.
   */
  public void setModifyInfoToNull() {
    this.setModifyTime(null);
    this.setModifyAccount(null);
    this.setModifyName(null);
  }

  /**
   * Mirrors setModifyInfoToNull for the three create fields.
   */
  public void setCreateInfoNull() {
    this.setCreateTime(null);
    this.setCreateAccount(null);
    this.setCreateName(null);
  }

  /**
   * The two helpers clear separate fields, so their order does not matter; afterwards all six
   * audit fields are null, while id, tenant, URL and cycle data keep their values.
   */
  public void setAllInfoNull() {
    setCreateInfoNull();
    setModifyInfoToNull();
  }
}
