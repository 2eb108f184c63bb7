/*
 * Implements chunked upload on local storage in three steps that a client calls in order.
 * initChunk records the target file and its chunk count and returns an ID. uploadChunk stores each
 * part through the file event listener and records it under that ID. mergeChunk checks that the
 * chunk numbers are complete, joins the parts in a temporary file, passes the bytes to the file
 * handle service, and then removes the chunk records and the part files. uploadChunkQuery reports
 * which chunk numbers are already stored, so an interrupted upload can resume. Audit accounts come
 * from FileServiceHelper and the tenant code from TenantUtils.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.common.util.NebulaToolkitUtil;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileInitDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileMergeDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadDto;
import com.torvevio.nebula.venus.sdk.dto.ChunkFileUploadQueryDto;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.sdk.service.file.ChunkFileService;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;
import com.torvevio.nebula.venus.sdk.vo.ChunkFileInitVo;
import com.torvevio.nebula.venus.sdk.vo.ChunkFileUploadVo;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.torvevio.nebula.venus.service.local.entity.ChunkFileEntity;
import com.torvevio.nebula.venus.service.local.entity.ChunkFileItemEntity;
import com.torvevio.nebula.venus.service.local.repository.ChunkFileItemRepository;
import com.torvevio.nebula.venus.service.local.repository.ChunkFileRepository;
import com.torvevio.nebula.venus.service.local.service.helper.FileServiceHelper;
import com.google.common.collect.Lists;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

/**
 * @className: ChunkFileServiceImpl
 * @description: 本地文件分块
 */
public class ChunkFileServiceImpl implements ChunkFileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkFileServiceImpl.class);

    /**
     * Every collaborator is optional at injection; if no matching bean exists, the field stays
     * null.
     */
    @Autowired(required = false)
    private ChunkFileRepository chunkFileRepository;

    @Autowired(required = false)
    private ChunkFileItemRepository chunkFileItemRepository;

    @Autowired(required = false)
    private VenusFileEventListener venusFileEventListener;

    @Autowired(required = false)
    private FileServiceHelper fileServiceHelper;

    @Autowired(required = false)
    private FileRelativeTemplate fileRelativeTemplate;

    @Autowired(required = false)
    private FileHandleService fileHandleService;

    @Override
    @Transactional
    public ChunkFileInitVo initChunk(ChunkFileInitDto inputDto) {

        // The chunk count must be at least 1, because mergeChunk later requires exactly this many
        // distinct stored chunks.
        Validate.notBlank(inputDto.getOriginalFileName(), "缺失文件名");
        Validate.notBlank(inputDto.getPrefix(), "缺失文件后缀");
        Validate.isTrue(Objects.nonNull(inputDto.getTotalChunks()) && inputDto.getTotalChunks() > 0, "文件分块数错误");

        // Entity fields are copied from the input by NebulaToolkitUtil.copyObjectByWhiteList;
        // audit fields and the tenant are then set here.
        ChunkFileEntity chunkFileEntity = NebulaToolkitUtil.copyObjectByWhiteList(inputDto, ChunkFileEntity.class);

        Date nowDate = new Date();
        String currentAccount = fileServiceHelper.findCurrentAccount();

        chunkFileEntity.setCreateAccount(currentAccount);
        chunkFileEntity.setCreateTime(nowDate);
        chunkFileEntity.setModifyAccount(currentAccount);
        chunkFileEntity.setModifyTime(nowDate);
        chunkFileEntity.setTenantCode(TenantUtils.getTenantCode());
        chunkFileRepository.save(chunkFileEntity);

        ChunkFileInitVo chunkFileInitVo = new ChunkFileInitVo();
        // The ID read from the saved entity is the handle the client passes to uploadChunk,
        // uploadChunkQuery and mergeChunk.
        chunkFileInitVo.setChunkFileId(chunkFileEntity.getId());

        return chunkFileInitVo;
    }


    @Override
    @Transactional
    public void uploadChunk(MultipartFile multipartFile, ChunkFileUploadDto inputDto) {

        // The chunk number is not checked against totalChunks here; only mergeChunk checks the
        // count and the range.
        Validate.notBlank(inputDto.getChunkFileId(), "缺失分块文件主体ID");
        Validate.notNull(inputDto.getChunkNumber(), "缺失文件分块数");

        ChunkFileEntity chunkFileEntity = chunkFileRepository.findById(inputDto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");

        // A chunk number already recorded for this file returns before the upload is read, so a
        // retried chunk is not stored twice and the first stored copy is kept.
        ChunkFileItemEntity fileItemEntity = chunkFileItemRepository.findByChunkFileIdAndAndChunkNumber(inputDto.getChunkFileId(), inputDto.getChunkNumber());
        if (Objects.nonNull(fileItemEntity)) {
            LOGGER.info("文件主体:{},分块数:{},已经上传,跳过执行", inputDto.getChunkFileId(), inputDto.getChunkNumber());
            return;
        }

        String originalFilename = null;
        String fileRename = null;
        String relativePath = null;

        try {
            byte[] fileContext = multipartFile.getBytes();
            originalFilename = multipartFile.getOriginalFilename();
            // Each part gets a fresh random name ending in .part, so parts whose original names
            // match do not share a stored name.
            fileRename = StringUtils.join(UUID.randomUUID().toString(), ".", "part");
            // With DefaultFileRelativeTemplate and the subsystem "chunck", this gives a folder
            // such as /chunck/<yyyyMMdd>/3.
            relativePath = fileRelativeTemplate.generatRelativePath("chunck", originalFilename);

            venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
        } catch (Exception e) {
            LOGGER.error("分块文件上传错误", e);
            throw new RuntimeException("分块文件上传错误");
        }

        Date nowDate = new Date();
        String currentAccount = fileServiceHelper.findCurrentAccount();

        // The record keeps both the stored name and the relative folder, which mergeChunk uses to
        // read the part back and later to delete it.
        ChunkFileItemEntity chunkFileItemEntity = new ChunkFileItemEntity();
        chunkFileItemEntity.setChunkNumber(inputDto.getChunkNumber());
        chunkFileItemEntity.setCreateAccount(currentAccount);
        chunkFileItemEntity.setCreateTime(nowDate);
        chunkFileItemEntity.setChunkFileName(fileRename);
        chunkFileItemEntity.setModifyAccount(currentAccount);
        chunkFileItemEntity.setModifyTime(nowDate);
        chunkFileItemEntity.setChunkOriginalFileName(originalFilename);
        chunkFileItemEntity.setRelativeLocal(relativePath);
        chunkFileItemEntity.setTenantCode(TenantUtils.getTenantCode());
        chunkFileItemEntity.setChunkFileId(chunkFileEntity.getId());

        chunkFileItemRepository.save(chunkFileItemEntity);
    }

    @Override
    @Transactional
    public OrdinaryFileVo mergeChunk(ChunkFileMergeDto inputDto) {

        Validate.notBlank(inputDto.getChunkFileId(), "缺失分块文件主体ID");

        ChunkFileEntity chunkFileEntity = chunkFileRepository.findById(inputDto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");

        List<ChunkFileItemEntity> chunkFileItemEntities = chunkFileItemRepository.findByChunkFileId(inputDto.getChunkFileId());
        // The list must be non-empty and its size must equal totalChunks; for example, with
        // totalChunks 3 and only two stored chunks, the merge is refused.
        Validate.isTrue(CollectionUtils.isNotEmpty(chunkFileItemEntities) && chunkFileItemEntities.size() == chunkFileEntity.getTotalChunks(), "文件分块信息异常");

        //分块合并排序
        chunkFileItemEntities.sort(Comparator.comparing(ChunkFileItemEntity::getChunkNumber));
        // After sorting, the numbers must be distinct and the last minus the first must equal
        // totalChunks - 1. With 3 chunks, 1,2,3 passes (3 distinct, span 2), while 1,1,3 fails.
        // Any starting number is accepted as long as the run is consecutive.
        Validate.isTrue(chunkFileItemEntities.stream().map(ChunkFileItemEntity::getChunkNumber).distinct().count() == chunkFileEntity.getTotalChunks()
                && chunkFileItemEntities.get(chunkFileItemEntities.size() - 1).getChunkNumber() - chunkFileItemEntities.get(0).getChunkNumber() == chunkFileEntity.getTotalChunks() - 1, "文件分块信息异常");

        // The temporary file name is a random UUID followed by the last path element of the
        // original name (empty if that name is null), and the file is resolved against the working
        // directory.
        File file = new File(UUID.randomUUID() + new File(StringUtils.defaultString(chunkFileEntity.getOriginalFileName())).getName());
        OrdinaryFileVo vo;
        // position is the write offset into the merged file and carries across all parts.
        long position = 0L;

        try (FileChannel fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {

            for (ChunkFileItemEntity chunkFileItemEntity : chunkFileItemEntities) {
                //当前文件内容
                byte[] bytes = venusFileEventListener.onReadFileContent(chunkFileItemEntity.getRelativeLocal(), chunkFileItemEntity.getChunkFileName());
                ByteBuffer buffer = ByteBuffer.wrap(bytes);

                // A positional write may take less than the whole buffer, so the loop keeps
                // writing until the part is fully copied, adding each written count to position.
                while (buffer.hasRemaining()) {
                    position += fileChannel.write(buffer, position);
                }
            }

            // Forcing the channel flushes the merged content to disk before it is read back into
            // memory below.
            fileChannel.force(true);

            //合并后的字节数组
            byte[] bytes = fileServiceHelper.convertUsingFileChannel(file);
            // The merged bytes are stored under the subsystem and effective flag from the merge
            // request, but owned by the account that created the chunk file record.
            vo = fileHandleService.fileUpload(inputDto.getSubsystem(), chunkFileEntity.getCreateAccount(),inputDto.getEffective(), chunkFileEntity.getOriginalFileName(), bytes);
        } catch (Exception e) {
            LOGGER.error("文件分块合并异常", e);
            throw new IllegalArgumentException("文件分块合并异常");
        } finally {
            // The temporary file is removed whether or not the merge succeeded.
            if (file.exists()) {
                file.delete();
            }
        }
        // Cleanup runs only after a successful upload: the records are deleted first, and then
        // each stored part is removed through the listener.
        chunkFileItemRepository.deleteAll(chunkFileItemEntities);
        chunkFileRepository.delete(chunkFileEntity);
        chunkFileItemEntities.forEach(chunkFileItemEntity -> venusFileEventListener.onDeleteFile(chunkFileItemEntity.getRelativeLocal(), chunkFileItemEntity.getChunkOriginalFileName(), chunkFileItemEntity.getChunkFileName()));
        return vo;
    }

    /**
     * Lists the chunk numbers already stored for a file, in the order the repository returns them,
     * so a client can send only the missing ones; a null result becomes an empty list.
     */
    @Override
    public ChunkFileUploadVo uploadChunkQuery(ChunkFileUploadQueryDto inputDto){

        Validate.notBlank(inputDto.getChunkFileId(), "缺失分块文件主体ID");

        ChunkFileEntity chunkFileEntity = chunkFileRepository.findById(inputDto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");

        List<ChunkFileItemEntity> chunkFileItemEntities = chunkFileItemRepository.findByChunkFileId(inputDto.getChunkFileId());
        chunkFileItemEntities = ObjectUtils.defaultIfNull(chunkFileItemEntities, Lists.newArrayList());

        List<Integer> chunkNumbers = chunkFileItemEntities.stream().map(ChunkFileItemEntity::getChunkNumber).collect(Collectors.toList());

        ChunkFileUploadVo chunkFileUploadVo = new ChunkFileUploadVo();
        chunkFileUploadVo.setChunkNumbers(chunkNumbers);
        chunkFileUploadVo.setChunkFileId(inputDto.getChunkFileId());

        return chunkFileUploadVo;
    }
}
