/*
 * Holds a log retention period as a count plus a unit, which the comments give as "year" or "day",
 * alongside what UuidVo supplies. Because callSuper is false, equals and hashCode compare only
 * these two fields and ignore the inherited ones.
 */
package com.torvevio.nebula.monitor.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ApiModel(value = "InterfaceLogSaveCycleVo", description = "日志存放周期vo")
@EqualsAndHashCode(callSuper = false)
@Data
public class InterfaceLogSaveCycleVo extends UuidVo {

  /**
   * 日志存放周期
   */
  @ApiModelProperty("日志存放周期")
  private Integer logSaveCycle;

  /**
   * 日志存放周期单位 年 (year)   天 (day)
   */
  @ApiModelProperty("周期单位 年 year  天 day")
  private String cycleUnit;
}
