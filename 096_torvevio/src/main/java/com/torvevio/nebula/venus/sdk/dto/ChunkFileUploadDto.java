/*
 * Metadata sent with each part to ChunkFileService.uploadChunk, telling which chunked upload the
 * part belongs to and its position in the file.
 */
package com.torvevio.nebula.venus.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "文件分块上传Dto")
public class ChunkFileUploadDto {

  @ApiModelProperty(value = "分块文件主体ID")
  private String chunkFileId;

  /**
   * Position of this part within the split file, in relation to the totalChunks given at
   * initialization.
   */
  @ApiModelProperty(value = "分块数(文件分块后属于第几块)")
  private Integer chunkNumber;

  public String getChunkFileId() {
    return chunkFileId;
  }

  public void setChunkFileId(String chunkFileId) {
    this.chunkFileId = chunkFileId;
  }

  public Integer getChunkNumber() {
    return chunkNumber;
  }

  public void setChunkNumber(Integer chunkNumber) {
    this.chunkNumber = chunkNumber;
  }
}
