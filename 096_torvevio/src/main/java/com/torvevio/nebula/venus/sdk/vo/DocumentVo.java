/*
 * Transfer form of one document tree node: title, content, sort value, the file name and relative
 * directory of its content file, its parent and the set of its children. Only getters and setters
 * are generated here, not equals or hashCode. parent and documents can point back at each other,
 * so following both links from a node can loop.
 */
package com.torvevio.nebula.venus.sdk.vo;

import com.torvevio.nebula.common.vo.UuidOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * 文档（树形结构）
 */
@Getter
@Setter
@ApiModel(value = "DocumentVo", description = "文档（树形结构）")
public class DocumentVo extends UuidOpVo {

  private static final long serialVersionUID = 4790431525812284915L;

  @ApiModelProperty(name = "title", value = "标题（同一上级下不能重名）")
  private String title;

  @ApiModelProperty(name = "content", value = "文档内容")
  private String content;

  @ApiModelProperty(name = "sort", value = "排序值")
  private Integer sort;

  @ApiModelProperty(name = "fileName", value = "文档内容文件的文件名")
  private String fileName;

  @ApiModelProperty(name = "relativeLocal", value = "文档内容文件的相对存储目录")
  private String relativeLocal;

  @ApiModelProperty(name = "parent", value = "上级文档")
  private DocumentVo parent;

  @ApiModelProperty(name = "documents", value = "下级文档")
  private Set<DocumentVo> documents;
}
