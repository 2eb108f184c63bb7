/*
 * Describes the document structure of one photo wall type: its code, its name and its list of
 * field descriptions. With callSuper = false, equals and hashCode ignore the inherited UuidOpVo
 * fields, so two instances with different ids but equal code, name and fields compare equal.
 */
package com.torvevio.nebula.venus.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 特性照片墙类型下,ES文档的特定结构描述
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel(value = "PhotoWallDocumentStructureVo", description = "特性照片墙类型下,ES文档的特定结构描述")
public class PhotoWallDocumentStructureVo extends UuidOpVo {

  private static final long serialVersionUID = -1539468216741186603L;

  @ApiModelProperty(name = "code", value = "照片墙类型编号（全局唯一）")
  private String code;

  @ApiModelProperty(name = "name", value = "照片墙类型名称")
  private String name;

  @ApiModelProperty(name = "photoWallDocumentStructureFields", value = "照片墙类型的表单字段信息")
  private List<PhotoWallDocumentStructureFieldVo> photoWallDocumentStructureFields;
}
