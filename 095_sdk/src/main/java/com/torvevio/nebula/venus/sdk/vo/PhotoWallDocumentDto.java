/*
 * Holds the filter values for a search over photo wall documents, as a serializable bean whose
 * accessors Lombok's @Data generates; code names the photo wall type and is marked required in its
 * API description, while the other fields are optional narrowing filters.
 */
package com.torvevio.nebula.venus.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 照片墙单据的查询条件
 */
@Data
@ApiModel(value = "PhotoWallDocumentDto", description = "照片墙单据的查询条件")
public class PhotoWallDocumentDto implements Serializable {

  private static final long serialVersionUID = -2630529431578604124L;

  @ApiModelProperty(name = "code", value = "照片墙类型编号（必须）")
  private String code;

  @ApiModelProperty(name = "tenantCode", value = "租户编号")
  private String tenantCode;

  @ApiModelProperty(name = "billCode", value = "业务单据号")
  private String billCode;

  @ApiModelProperty(name = "createAccount", value = "创建者账号")
  private String createAccount;

  @ApiModelProperty(name = "modifyAccount", value = "修改者账号")
  private String modifyAccount;

  /**
   * The four time bounds are bound from request text in the form yyyy-MM-dd HH:mm:ss, such as
   * 2000-01-31 08:00:00, and text in another form fails binding instead of being read loosely.
   */
  @ApiModelProperty(name = "createTimeStart", value = "创建时间起始")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Date createTimeStart;

  @ApiModelProperty(name = "createTimeEnd", value = "创建时间截止")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Date createTimeEnd;

  @ApiModelProperty(name = "modifyTimeStart", value = "修改时间起始")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Date modifyTimeStart;

  @ApiModelProperty(name = "modifyTimeEnd", value = "修改时间截止")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Date modifyTimeEnd;

  @ApiModelProperty(name = "content", value = "在分词字段中检索的内容")
  private String content;
}
