/*
 * Describes one stored file record for API responses: uploader, renamed and original names,
 * relative directory, extension, size in bytes, expiry time, tenant and full URL. Lombok @Data
 * generates the accessors, and further fields come from the parent class.
 */
package com.torvevio.nebula.venus.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 文件附件视图对象
 */
@Data
@ApiModel(value = "OrdinaryFileVo", description = " 普通文件附件、图片附件的记录信息")
public class OrdinaryFileVo extends UuidOpVo implements Serializable {

  /**
   * Fixed so the serialized form stays compatible when fields change.
   */
  private static final long serialVersionUID = 7892453654314899646L;

  @ApiModelProperty(name = "commitUser", value = "文件的上传者", required = false)
  private String commitUser;

  @ApiModelProperty(name = "fileName", value = "重命名后的文件名字", required = false)
  private String fileName;

  @ApiModelProperty(name = "originalFileName", value = "重命名前的文件名字", required = false)
  private String originalFileName;

  @ApiModelProperty(name = "relativeLocal", value = "文件在本地的存储目录（相对位置，不包括）", required = false)
  private String relativeLocal;

  @ApiModelProperty(name = "prefix", value = "文件的扩展类型，例如：png、gif、jpg等", required = false)
  private String prefix;

  /**
   * Written to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, and bound from Spring form input with the
   * same pattern; for example, an instant at 02:00 UTC is written with 10:00.
   */
  @ApiModelProperty(name = "effectiveDate", value = "文件有效期截止", required = false)
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  private Date effectiveDate;

  @ApiModelProperty(name = "fileSize", value = "文件大小单位Byte（字节）", required = false)
  private Long fileSize;

  @ApiModelProperty("当前租户信息")
  private String tenantCode;

  @ApiModelProperty(name = "fullUrl", value = "文件全路径url")
  private String fullUrl;

}
