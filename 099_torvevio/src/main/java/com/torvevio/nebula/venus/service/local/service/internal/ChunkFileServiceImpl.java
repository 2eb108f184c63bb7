/*
 * Runs a chunked file upload from start to finish. initChunk stores a main record holding the
 * expected chunk count, and its ID ties the later calls together. uploadChunk stores each part
 * through the event listener and records an item row. uploadChunkQuery reports which chunk numbers
 * have arrived. mergeChunk checks that the parts form a complete run, joins them in number order
 * into a temporary local file and passes the bytes to the file handle service, while
 * cleanExpireChunk removes the current tenant's records older than a configured number of days,
 * together with their parts.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.common.util.NebulaToolkitUtil;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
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
import java.util.Calendar;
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

public class ChunkFileServiceImpl implements ChunkFileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkFileServiceImpl.class);

    /**
     * Supplies the chunk expiry period in days read by cleanExpireChunk.
     */
    @Autowired
    private SimpleVenusProperties venusProperties;
    @Autowired
    private ChunkFileRepository chunkFileRepository;
    @Autowired
    private ChunkFileItemRepository chunkFileItemRepository;
    /**
     * Every chunk write, read and delete goes through this listener, using a relative path plus a
     * stored file name.
     */
    @Autowired
    private VenusFileEventListener venusFileEventListener;
    @Autowired
    private FileServiceHelper fileServiceHelper;
    @Autowired
    private FileRelativeTemplate fileRelativeTemplate;
    @Autowired
    private FileHandleService fileHandleService;

    @Transactional
    @Override
    public ChunkFileInitVo initChunk(ChunkFileInitDto dto) {
        Validate.notBlank(dto.getOriginalFileName(), "缺失文件名");
        Validate.notBlank(dto.getPrefix(), "缺失文件后缀");
        Validate.isTrue(Objects.nonNull(dto.getTotalChunks()) && dto.getTotalChunks() > 0, "文件分块数错误");
        // Only whitelisted properties are copied from the request; audit fields and the tenant are
        // then set here rather than taken from the caller.
        ChunkFileEntity chunkFileEntity = NebulaToolkitUtil.copyObjectByWhiteList(dto, ChunkFileEntity.class);
        Date nowDate = new Date();
        String currentAccount = fileServiceHelper.findCurrentAccount();
        chunkFileEntity.setCreateAccount(currentAccount);
        chunkFileEntity.setCreateTime(nowDate);
        chunkFileEntity.setModifyAccount(currentAccount);
        chunkFileEntity.setModifyTime(nowDate);
        chunkFileEntity.setTenantCode(TenantUtils.getTenantCode());
        this.chunkFileRepository.save(chunkFileEntity);
        ChunkFileInitVo chunkFileInitVo = new ChunkFileInitVo();
        // The client must send this ID back on every later upload, query and merge call for the
        // same file.
        chunkFileInitVo.setChunkFileId(chunkFileEntity.getId());
        return chunkFileInitVo;
    }

    @Transactional
    @Override
    public void uploadChunk(MultipartFile file, ChunkFileUploadDto dto) {
        Validate.notBlank(dto.getChunkFileId(), "缺失分块文件主体ID");
        Validate.notNull(dto.getChunkNumber(), "缺失文件分块数");
        ChunkFileEntity chunkFileEntity = this.chunkFileRepository.findById(dto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");
        // A chunk number already recorded for this main record is skipped, so a client can resend
        // a chunk without creating a duplicate item or stored file.
        ChunkFileItemEntity fileItemEntity = this.chunkFileItemRepository.findByChunkFileIdAndAndChunkNumber(dto.getChunkFileId(), dto.getChunkNumber());
        if (Objects.nonNull(fileItemEntity)) {
            LOGGER.info("文件主体:{},分块数:{},已经上传,跳过执行", dto.getChunkFileId(), dto.getChunkNumber());
            return;
        }
        String originalFilename = null;
        String fileRename = null;
        String relativePath = null;
        try {
            byte[] fileContext = file.getBytes();
            originalFilename = file.getOriginalFilename();
            // Each part is stored under a random UUID name ending in ".part", so parts of files
            // with the same original name cannot overwrite each other; the original name is kept
            // separately in the item row.
            fileRename = StringUtils.join(new String[]{UUID.randomUUID().toString(), ".", "part"});
            relativePath = this.fileRelativeTemplate.generatorRelativePath("chunck", originalFilename);
            // Any failure while reading the upload or saving it is logged and rethrown as an
            // unchecked exception, so no item row is written for a chunk that was not stored.
            this.venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
        } catch (Exception e) {
            LOGGER.error("分块文件上传错误", e);
            throw new RuntimeException("分块文件上传错误");
        }
        Date nowDate = new Date();
        String currentAccount = this.fileServiceHelper.findCurrentAccount();
        ChunkFileItemEntity chunkFileItemEntity = new ChunkFileItemEntity();
        chunkFileItemEntity.setChunkNumber(dto.getChunkNumber());
        chunkFileItemEntity.setCreateAccount(currentAccount);
        chunkFileItemEntity.setCreateTime(nowDate);
        chunkFileItemEntity.setChunkFileName(fileRename);
        chunkFileItemEntity.setModifyAccount(currentAccount);
        chunkFileItemEntity.setModifyTime(nowDate);
        chunkFileItemEntity.setChunkOriginalFileName(originalFilename);
        chunkFileItemEntity.setRelativeLocal(relativePath);
        chunkFileItemEntity.setTenantCode(TenantUtils.getTenantCode());
        // The item links to the main record by ID, and mergeChunk and cleanExpireChunk find the
        // parts through that ID.
        chunkFileItemEntity.setChunkFileId(chunkFileEntity.getId());
        this.chunkFileItemRepository.save(chunkFileItemEntity);
    }

    @Transactional
    @Override
    public OrdinaryFileVo mergeChunk(ChunkFileMergeDto dto) {
        Validate.notBlank(dto.getChunkFileId(), "缺失分块文件主体ID");
        ChunkFileEntity chunkFileEntity = this.chunkFileRepository.findById(dto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");
        List<ChunkFileItemEntity> chunkFileItemEntities = this.chunkFileItemRepository.findByChunkFileId(dto.getChunkFileId());
        // The item count must equal the expected total; for example, with a total of 3 and only
        // chunks 1 and 2 received, the merge is rejected.
        Validate.isTrue(CollectionUtils.isNotEmpty(chunkFileItemEntities) && chunkFileItemEntities.size() == chunkFileEntity.getTotalChunks(), "文件分块信息异常");
        // Sorting by chunk number sets the order in which bytes are written, whatever order the
        // rows came back in.
        chunkFileItemEntities.sort(Comparator.comparing(ChunkFileItemEntity::getChunkNumber));
        // Distinct numbers must match the total, and the span from the first number to the last
        // must be total minus one, which together require a gapless run: with a total of 3,
        // numbers 1,2,3 pass, 1,1,2 fail on distinctness and 1,2,4 fail because 4 minus 1 is 3,
        // not 2; the run may start at any number.
        Validate.isTrue(chunkFileItemEntities.stream().map(ChunkFileItemEntity::getChunkNumber).distinct().count() == chunkFileEntity.getTotalChunks()
                && chunkFileItemEntities.get(chunkFileItemEntities.size() - 1).getChunkNumber() - chunkFileItemEntities.get(0).getChunkNumber() == chunkFileEntity.getTotalChunks() - 1, "文件分块信息异常");
        // The temporary name is a random UUID followed by only the last path segment of the
        // original name, and it is resolved against the process working directory.
        File file = new File(UUID.randomUUID() + new File(chunkFileEntity.getOriginalFileName()).getName());
        long start = 0L;
        OrdinaryFileVo vo;
        try (final FileChannel outChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            for (ChunkFileItemEntity chunkFileItemEntity : chunkFileItemEntities) {
                byte[] bytes = this.venusFileEventListener.onReadFileContent(chunkFileItemEntity.getRelativeLocal(), chunkFileItemEntity.getChunkFileName());
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                // A channel write may take fewer bytes than remain, so the loop repeats until the
                // buffer is drained, and start moves forward by each count to give the next
                // absolute offset.
                while (buffer.hasRemaining()) {
                    start += outChannel.write(buffer, start);
                }
            }
            // Forcing the data to storage before reading the file back ensures the bytes handed on
            // include every chunk written.
            outChannel.force(true);
            byte[] bytes = this.fileServiceHelper.convertUsingFileChannel(file);
            // The merged file is recorded under the account that created the main record, not the
            // account calling merge.
            vo = this.fileHandleService.fileUpload(dto.getSubsystem(), chunkFileEntity.getCreateAccount(), dto.getEffective(), chunkFileEntity.getOriginalFileName(), bytes);
        } catch (Exception e) {
            LOGGER.error("文件分块合并异常", e);
            // Any failure in writing, reading back or uploading is rethrown as
            // IllegalArgumentException, so the cleanup below is skipped.
            throw new IllegalArgumentException("文件分块合并异常");
        } finally {
            // The temporary file is removed whether or not the merge succeeded.
            if (file.exists()) {
                file.delete();
            }
        }
        // Only a successful merge removes the item rows, the main record and the chunk files, so
        // a failed merge keeps its chunks and can be retried.
        this.chunkFileItemRepository.deleteAll(chunkFileItemEntities);
        this.chunkFileRepository.delete(chunkFileEntity);
        chunkFileItemEntities.forEach(chunkFileItem -> this.venusFileEventListener.onDeleteFile(chunkFileItem.getRelativeLocal(), chunkFileItem.getChunkOriginalFileName(), chunkFileItem.getChunkFileName()));
        return vo;
    }

    @Override
    public ChunkFileUploadVo uploadChunkQuery(ChunkFileUploadQueryDto dto) {
        Validate.notBlank(dto.getChunkFileId(), "缺失分块文件主体ID");
        ChunkFileEntity chunkFileEntity = this.chunkFileRepository.findById(dto.getChunkFileId()).orElse(null);
        Validate.notNull(chunkFileEntity, "文件分块主体记录不存在");
        List<ChunkFileItemEntity> chunkFileItemEntities = this.chunkFileItemRepository.findByChunkFileId(dto.getChunkFileId());
        // A null result from the repository becomes an empty list, so a record with no chunks yet
        // returns an empty number list instead of failing.
        chunkFileItemEntities = (List<ChunkFileItemEntity>) ObjectUtils.defaultIfNull(chunkFileItemEntities, Lists.newArrayList());
        // The numbers keep the repository's order and are not sorted, so callers should treat them
        // as a set of received chunks.
        List<Integer> chunkNumbers = chunkFileItemEntities.stream().map(ChunkFileItemEntity::getChunkNumber).collect(Collectors.toList());
        ChunkFileUploadVo chunkFileUploadVo = new ChunkFileUploadVo();
        chunkFileUploadVo.setChunkNumbers(chunkNumbers);
        chunkFileUploadVo.setChunkFileId(dto.getChunkFileId());
        return chunkFileUploadVo;
    }

    @Transactional
    @Override
    public void cleanExpireChunk() {
        LOGGER.info("开始清理的过期未上传完成的文件分块信息");
        Integer chunkExpireDateNumber = this.venusProperties.getChunkExpireDateNumber();
        // A missing, zero or negative setting falls back to one day.
        if (Objects.isNull(chunkExpireDateNumber) || chunkExpireDateNumber <= 0) {
            chunkExpireDateNumber = Integer.valueOf(1);
        }
        Calendar calendar = Calendar.getInstance();
        // With a setting of 3, the cutoff is the current moment minus three calendar days, and
        // only records created before that moment are selected.
        calendar.add(Calendar.DATE, -chunkExpireDateNumber.intValue());
        Date time = calendar.getTime();
        // Only the current tenant's records are considered, so each tenant's expired uploads are
        // cleaned in that tenant's context.
        List<ChunkFileEntity> chunkFileEntities = this.chunkFileRepository.findExpireChunk(time, TenantUtils.getTenantCode());
        if (CollectionUtils.isEmpty(chunkFileEntities)) {
            LOGGER.info("没有需要清理的过期未上传完成的文件分块信息");
            return;
        }
        for (ChunkFileEntity chunkFileEntity : chunkFileEntities) {
            List<ChunkFileItemEntity> chunkFileItemEntities = this.chunkFileItemRepository.findByChunkFileId(chunkFileEntity.getId());
            // A record with no items has nothing stored to delete but is still removed with the
            // others below.
            if (CollectionUtils.isEmpty(chunkFileItemEntities)) {
                continue;
            }
            // Stored part files are deleted before their item rows, using the same path and names
            // that were recorded at upload.
            chunkFileItemEntities.forEach(chunkFileItemEntity -> this.venusFileEventListener.onDeleteFile(chunkFileItemEntity.getRelativeLocal(), chunkFileItemEntity.getChunkOriginalFileName(), chunkFileItemEntity.getChunkFileName()));
            this.chunkFileItemRepository.deleteAll(chunkFileItemEntities);
        }
        // Main records are deleted in one batch after all their items, whether or not they had any
        // chunks.
        this.chunkFileRepository.deleteAll(chunkFileEntities);
        LOGGER.info("清理的过期未上传完成的文件分块信息数据大小:{}", Integer.valueOf(chunkFileEntities.size()));
    }
}
