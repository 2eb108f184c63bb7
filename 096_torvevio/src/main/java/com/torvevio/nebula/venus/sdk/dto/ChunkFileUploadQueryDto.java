/*
 * Request body for ChunkFileService.uploadChunkQuery, holding only the ID of the chunked upload
 * whose progress is asked for; the answer comes back as a ChunkFileUploadVo.
 */
package com.torvevio.nebula.venus.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "文件分块上传查询Dto")
public class ChunkFileUploadQueryDto {

  @ApiModelProperty(value = "分块文件主体ID")
  private String chunkFileId;

  public String getChunkFileId() {
    return chunkFileId;
  }

  public void setChunkFileId(String chunkFileId) {
    this.chunkFileId = chunkFileId;
  }
}
