/*
 * Request body for ChunkFileService.initChunk, giving the file's name, its extension and the
 * number of chunks it will be split into; the fields are plain getter/setter pairs, and Swagger
 * annotations document each one.
 */
package com.torvevio.nebula.venus.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "文件分块初始化Dto")
public class ChunkFileInitDto {

  @ApiModelProperty(value = "文件名字")
  private String originalFileName;

  @ApiModelProperty(value = "文件的扩展类型，例如：png、gif、jpg等")
  private String prefix;

  /**
   * Boxed Integer, so it stays null if the request leaves it out; this class enforces no range on
   * it.
   */
  @ApiModelProperty(value = "文件总分块数")
  private Integer totalChunks;

  public String getOriginalFileName() {
    return originalFileName;
  }

  public void setOriginalFileName(String originalFileName) {
    this.originalFileName = originalFileName;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public Integer getTotalChunks() {
    return totalChunks;
  }

  public void setTotalChunks(Integer totalChunks) {
    this.totalChunks = totalChunks;
  }
}
