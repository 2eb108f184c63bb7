/*
 * Exposes chunked file upload over HTTP as four POST endpoints under /v1/venus/chunkFile, each
 * passing its request straight to the injected ChunkFileService and wrapping the outcome with
 * BaseController helpers. The API descriptions set the call order: initChunk creates the upload
 * record, uploadChunk sends each part, and mergeChunk joins the parts into the full file.
 * uploadChunkQuery reports which parts have already arrived, so an interrupted upload can resume.
 * The controller keeps no state of its own; any progress is held behind the service.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileInitDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileMergeDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadQueryDto;
import com.torvevio.nebula.venus.sdk.service.file.ChunkFileService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * 分块文件上传Controller
 */
@RestController
@RequestMapping(value = "/v1/venus/chunkFile")
public class ChunkFileController extends BaseController {
	
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkFileController.class);
    
    /**
     * The only collaborator, and the holder of all upload logic and state used by these endpoints.
     */
    @Autowired
    private ChunkFileService chunkFileService;

    /**
     * 文件分块上传初始化(分块文件上传第一步)
     */
    @ApiOperation(value = "分块文件初始化(分块文件上传第一步,系统生成一个文件上传主体记录信息)")
    @RequestMapping(path = "/initChunk", method = RequestMethod.POST)
    public ResponseModel initChunk(@RequestBody ChunkFileInitDto dto) {
        try {
            // Whatever the service returns for the new upload record becomes the response payload.
            return buildHttpResult(this.chunkFileService.initChunk(dto));
        } catch (Exception e) {
            // Each handler catches any Exception, logs it with its stack trace and turns it into
            // an error response, so failures never reach Spring's default error handling.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 文件分块上传(分块扣的子文件上传系统)
     */
    @ApiOperation(value = "分块文件上传(分块文件上传第二步,将分块扣的子文件上传系统)")
    @RequestMapping(path = "/uploadChunk", method = RequestMethod.POST)
    public ResponseModel uploadChunk(@RequestParam(name = "file") MultipartFile file,
                                     @ApiParam(name = "ChunkFileUploadDto") ChunkFileUploadDto chunkFileUploadDto) {
        try {
            // The part arrives as the multipart field "file"; the DTO has no @RequestBody, so
            // Spring fills its fields from request parameters of the same form.
            this.chunkFileService.uploadChunk(file, chunkFileUploadDto);
            // Uploading a part returns no payload; an empty result signals success.
            return buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 文件分块合并
     */
    @ApiOperation(value = "分块文件合并分块,并上传文件系统" +
        "(分块文件上传第三步,将该分块主体下的所有分块文件进行合并生成完整的文件信息,并上传文件系统)")
    @RequestMapping(path = "/mergeChunk",method = RequestMethod.POST)
    public ResponseModel mergeChunk(@RequestBody ChunkFileMergeDto chunkFileMergeDto){
        try {
            // The merge result from the service is returned to the client unchanged.
            return buildHttpResult(this.chunkFileService.mergeChunk(chunkFileMergeDto));
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Per its description, this can be called between uploadChunk calls to learn which parts to
     * skip.
     */
    @ApiOperation(value = "分块文件上传查询,用于查询指定文件分块主体已上传的分块数信息(可用于断点续传)")
	@RequestMapping(path = "/uploadChunkQuery",method = RequestMethod.POST)
    public ResponseModel uploadChunkQuery(@RequestBody ChunkFileUploadQueryDto queryDto){
        try {
            return buildHttpResult(this.chunkFileService.uploadChunkQuery(queryDto));
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
            return buildHttpResultForException(e);
        }
    }
}
