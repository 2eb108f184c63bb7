/*
 * Request body for ChunkFileService.mergeChunk, naming which chunked upload to assemble, how many
 * days the merged file stays valid and which subsystem it belongs to.
 */
package com.torvevio.nebula.venus.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "文件分块合并Dto")
public class ChunkFileMergeDto {

  @ApiModelProperty(value = "分块文件主体ID")
  private String chunkFileId;

  /**
   * When left null, the annotation says the system's configured default number of days applies.
   */
  @ApiModelProperty(value = "文件有效期(天),不传为系统默认配置的天数")
  private Integer effective;

  @ApiModelProperty(value = "上传子系统")
  private String subsystem;

  public String getChunkFileId() {
    return chunkFileId;
  }

  public void setChunkFileId(String chunkFileId) {
    this.chunkFileId = chunkFileId;
  }

  public Integer getEffective() {
    return effective;
  }

  public void setEffective(Integer effective) {
    this.effective = effective;
  }

  public String getSubsystem() {
    return subsystem;
  }

  public void setSubsystem(String subsystem) {
    this.subsystem = subsystem;
  }
}
