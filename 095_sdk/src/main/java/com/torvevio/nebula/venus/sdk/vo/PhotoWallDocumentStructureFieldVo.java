/*
 * Describes one field of a photo wall type's document structure: its form property code, its Java
 * runtime class name, its display name, whether it is stored analyzed, and its Elasticsearch data
 * type. Because callSuper = false, the generated equals and hashCode look only at these fields and
 * leave out the inherited UuidVo state.
 */
package com.torvevio.nebula.venus.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 照片墙类型文档结构中的一个字段
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel(value = "PhotoWallDocumentStructureFieldVo", description = "照片墙类型文档结构中的字段信息")
public class PhotoWallDocumentStructureFieldVo extends UuidVo {

  private static final long serialVersionUID = 3315032387340460377L;

  @ApiModelProperty(name = "fieldCode", value = "字段编号（表单中的属性名）")
  private String fieldCode;

  @ApiModelProperty(name = "fieldClass", value = "字段的运行类型，例如java.lang.String")
  private String fieldClass;

  @ApiModelProperty(name = "fieldName", value = "字段的中文名")
  private String fieldName;

  @ApiModelProperty(name = "analyzer", value = "是否分词存储")
  private Boolean analyzer;

  @ApiModelProperty(name = "esFieldType", value = "存储到ES中的字段数据类型")
  private String esFieldType;
}
