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
 * 分片上传文件相关逻辑
 *
 */
public interface ChunkFileService {

    /**
     *初始化分片上传文件参数
     *
     * @param chunkFileInitDto 分片上传文件初始化传入参数
     * @return 初始化分片上传文件返回参数
     */
    ChunkFileInitVo initChunk(ChunkFileInitDto chunkFileInitDto);

    /**
     *文件分片上传功能
     *
     * @param file 文件
     * @param chunkFileUploadDto 分片上传文件传入参数
     */
    void uploadChunk(MultipartFile file, ChunkFileUploadDto chunkFileUploadDto);

    /**
     *合并已上传分片
     *
     * @param chunkListMergeDto 分片上传合并分片传入参数
     * @return 普通文件下载返回值
     */
    OrdinaryFileVo mergeChunk(ChunkFileMergeDto chunkListMergeDto);

    /**
     *查询以上传的分片
     *
     * @param uploadQueryDto 分片上传查询已上传的分片传入参数
     * @return 分片上传查询已上传分片的返回值
     */
    ChunkFileUploadVo uploadChunkQuery(ChunkFileUploadQueryDto uploadQueryDto);

}
