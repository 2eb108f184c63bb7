package com.torvevio.nebula.venus.sdk.service.file;

import com.torvevio.nebula.venus.sdk.dto.ChunkFileInitDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileMergeDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadQueryDto;
import com.torvevio.nebula.venus.sdk.vo.ChunkFileInitVo;
import com.torvevio.nebula.venus.sdk.vo.ChunkFileUploadVo;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件分块处理服务
 *
 */
public interface ChunkFileService {

  /**
   * 文件分块初始化
   *
   * @param initDto
   * @return
   */
  public ChunkFileInitVo initChunk(ChunkFileInitDto initDto);

  /**
   * 文件分块上传
   *
   * @param chunkFile
   * @param uploadDto
   */
  public void uploadChunk(MultipartFile chunkFile, ChunkFileUploadDto uploadDto);

  /**
   * 文件分块合并
   *
   * @param mergeDto 文件合并请求的dto对象
   * @return
   */
  public OrdinaryFileVo mergeChunk(ChunkFileMergeDto mergeDto);

  /**
   * 文件分块上传查询
   *
   * @param queryDto 文件上传查询Dto
   * @return
   */
  public ChunkFileUploadVo uploadChunkQuery(ChunkFileUploadQueryDto queryDto);

  /**
   * 文件分块清理
   *
   * 删除过期的文件分块数据信息
   *
   */
  public void cleanExpireChunk();
}
