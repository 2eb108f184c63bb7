/*
 * Result of ChunkFileService.uploadChunkQuery, reporting which chunk numbers of one chunked upload
 * have already been received.
 */
package com.torvevio.nebula.venus.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "文件分块上传信息Vo")
public class ChunkFileUploadVo {

  @ApiModelProperty(value = "分块文件主体ID")
  private String chunkFileId;

  @ApiModelProperty(value = "已上传分块数集合")
  private List<Integer> chunkNumbers;

  public String getChunkFileId() {
    return chunkFileId;
  }

  public void setChunkFileId(String chunkFileId) {
    this.chunkFileId = chunkFileId;
  }

  public List<Integer> getChunkNumbers() {
    return chunkNumbers;
  }

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show through
   * getChunkNumbers.
   */
  public void setChunkNumbers(List<Integer> chunkNumbers) {
    this.chunkNumbers = chunkNumbers;
  }
}
