/*
 * Result of ChunkFileService.initChunk, returning the ID that the upload, query and merge DTOs
 * each carry in their chunkFileId field.
 */
package com.torvevio.nebula.venus.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "文件分块初始化Vo")
public class ChunkFileInitVo {

  @ApiModelProperty(value = "分块文件主体ID")
  private String chunkFileId;

  public String getChunkFileId() {
    return chunkFileId;
  }

  public void setChunkFileId(String chunkFileId) {
    this.chunkFileId = chunkFileId;
  }
}
