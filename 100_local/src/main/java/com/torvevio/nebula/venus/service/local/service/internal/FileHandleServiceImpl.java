/*
 * Stores uploaded files and looks them up again, receiving each file as Base64 text or as a
 * multipart part. Every upload takes the same path: the name's extension is checked, a row is
 * saved and then saved again with a full URL built from its generated id, and image bytes may be
 * reprocessed when a special value is given. The bytes are then written either by the event
 * listener directly or by an asynchronous handler. In the asynchronous case a static in-memory
 * cache keyed by "relativePath/fileRename" holds the bytes, and reads check this cache before the
 * listener. Deletes clear the listener storage, the cache entry and the row, in that order.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.torvevio.nebula.venus.service.local.entity.OrdinaryFileEntity;
import com.torvevio.nebula.venus.service.local.repository.OrdinaryFileRepository;
import com.torvevio.nebula.venus.service.local.service.async.FileAsyncHandler;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inherits fileContentsQuery from AbstractImageHandleService, which is used for the optional
 * special image processing during upload.
 */
public class FileHandleServiceImpl extends AbstractImageHandleService implements FileHandleService {

    /**
     * 默认的log处理器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FileHandleServiceImpl.class);
    /**
     * venus默认的配置信息
     */
    @Autowired
    private SimpleVenusProperties venusProperties;
    /**
     * Persists OrdinaryFileEntity rows; lookups by name and location are always scoped to the
     * current tenant code.
     */
    @Autowired
    private OrdinaryFileRepository ordinaryFileRepository;
    /**
     * Builds the relative storage directory from the subsystem code and the original file name.
     */
    @Autowired
    private FileRelativeTemplate fileRelativeTemplate;
    /**
     * 附件事件侦听器
     */
    @Autowired
    private VenusFileEventListener venusFileEventListener;
    /**
     * Copies entities into OrdinaryFileVo objects with LinkedHashSet and ArrayList as the
     * collection types, and runs the asynchronous file handler.
     */
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    /**
     * Used only to obtain a FileAsyncHandler bean built with per-upload constructor arguments.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Format for the stored full URL: with httpHead H and id 42 it yields
     * "H/crm-venus/v1/venus/images/42.id".
     */
    private static final String URL = "%s/crm-venus/v1/venus/images/%s.id";

    /**
     * Value of the venus-export.http-head property, used as the first argument of the URL format.
     */
    @Value("${venus-export.http-head}")
    private String httpHead;

    /**
     * Shared by all instances because it is static. Entries expire 20 minutes after they are
     * written, and the cache holds at most 1,000,000 of them. Keys follow the form relativePath +
     * "/" + fileRename, and upload, read and delete must all build the key this way.
     */
    private static Cache<String, byte[]> cacheMapping = CacheBuilder.newBuilder().initialCapacity(100000)
            .expireAfterWrite(20, TimeUnit.MINUTES).maximumSize(1000000).build();

    @Override
    @Transactional
    public List<OrdinaryFileVo> fileUpload(String subSystem, Base64UploadDto base64UploadDto, String special) {
        // A null effective value is allowed and later means the configured default number of days.
        Integer effective = base64UploadDto.getEffective();
        String creator = base64UploadDto.getCreator();
        String[] fileNames = base64UploadDto.getFileNanmes();
        String[] base64Contents = base64UploadDto.getBase64Contents();
        Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
        // Both arrays must be non-empty, and the check at 96 requires them to be the same length
        // so that file name i pairs with content i.
        if (base64Contents == null || base64Contents.length == 0) {
            throw new IllegalArgumentException("错误的base64编码文件内容!!");
        }
        if (fileNames == null || fileNames.length == 0) {
            throw new IllegalArgumentException("错误的文件名数量信息!!");
        }
        Validate.isTrue(fileNames.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!");

        List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
        for (int index = 0; index < fileNames.length; index++) {
            String originalFilename = fileNames[index];
            // The extension is checked before decoding, so a bad name fails without decoding its
            // content; an earlier file in the same call may already have been stored by then.
            this.validatePrefix(originalFilename);

            String base64Content = base64Contents[index];
            byte[] fileContext = Base64Utils.decodeFromString(base64Content);

            // Passing through the six-argument overload leaves fileRename null, so each file gets
            // a UUID-based stored name.
            OrdinaryFileVo result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, special);
            ordinaryFileVos.add(result);
        }
        return ordinaryFileVos;
    }

    @Override
    @Transactional
    public List<OrdinaryFileVo> fileUpload(String subSystem, String creator, Integer effective, MultipartFile[] files, String special) {
        // A null or empty array fails here before any file is read.
        Validate.isTrue((files != null && files.length > 0), "上传的文件信息至少有一个，请检查!!");
        Validate.notBlank(creator, "附件的提交人必须传入，请检查!!");

        List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
        for (MultipartFile file : files) {
            byte[] fileContext = null;
            // An unreadable part, from an IOException or a RuntimeException, is logged and
            // rethrown as an IllegalArgumentException, which ends the loop.
            try {
                fileContext = file.getBytes();
            } catch (RuntimeException | IOException e) {
                FileHandleServiceImpl.LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e);
            }
            String originalFilename = file.getOriginalFilename();
            this.validatePrefix(originalFilename);
            OrdinaryFileVo result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, special);
            ordinaryFileVos.add(result);
        }
        return ordinaryFileVos;
    }

    @Transactional
    public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileName, byte[] contents, String special) {
        // Delegates with a null rename, so the seven-argument method generates the stored name.
        return this.fileUpload(subsystem, creator, effective, null, fileName, contents, special);
    }

    @Transactional
    public OrdinaryFileVo fileUpload(String subSystem, String creator, Integer effective, String fileRename, String fileName, byte[] contents, String special) {
        // 验证
        Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
        // Null or zero-length content is rejected, so empty files can never be stored.
        if (contents == null || contents.length == 0) {
            throw new IllegalArgumentException("错误的base64编码文件内容!!");
        }
        Validate.notBlank(fileName, "错误的文件名数量信息!!");
        // 业务系统代码
        if (StringUtils.isBlank(subSystem)) {
            // 默认使用default
            subSystem = "default";
        }

        // Ensures the name has an allowed extension, so the dot search below always finds a dot
        // and prefix is never null.
        this.validatePrefix(fileName);

        // 后缀
        int prefixIndex = fileName.lastIndexOf('.');
        // The suffix after the last dot is lowercased, so "Photo.JPG" gives prefix "jpg".
        String prefix = null;
        if (prefixIndex != -1) {
            prefix = fileName.substring(prefixIndex + 1);
            prefix = prefix.toLowerCase();
        }

        // 生成图片名称
        if (StringUtils.isBlank(fileRename)) {
            // When no rename is supplied the stored name is a random UUID plus the lowercased
            // suffix, for example "<uuid>.jpg", so two uploads of the same original name do not
            // collide.
            String renameImage = UUID.randomUUID().toString();
            fileRename = StringUtils.join(renameImage, ".", prefix);
        }

        // 生成相对路径
        String relativePath = fileRelativeTemplate.generatorRelativePath(subSystem, fileName);
        OrdinaryFileEntity result = this.fileUpload(relativePath, fileName, fileRename, prefix, effective, creator, contents, special);

        // Returns a copy of the entity rather than the entity itself.
        return nebulaToolkitService.copyObjectByWhiteList(result, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    private void validatePrefix(String originalFilename) {
        // Without a dot, Validate.isTrue throws an IllegalArgumentException naming the file.
        int prefixIndex = originalFilename.lastIndexOf('.');
        Validate.isTrue(prefixIndex != -1, "当前上传的文件（%s）必须携带文件后缀，请检查!!", originalFilename);
        String prefix = originalFilename.substring(prefixIndex + 1);
        prefix = prefix.toLowerCase();
        // The built-in list is png, gif, jpg, jpeg and bmp, matched after lowercasing, and any
        // whitelist entry from the properties is matched ignoring case. A name ending in "." gives
        // a blank suffix and is always rejected.
        if (StringUtils.isBlank(prefix) || (!StringUtils.equals(prefix, "png") && !StringUtils.equals(prefix, "gif") && !StringUtils.equals(prefix, "jpg") && !StringUtils.equals(prefix, "jpeg") && !StringUtils.equals(prefix, "bmp") && !StringUtils.equalsAnyIgnoreCase(prefix, venusProperties.getWhitePrefixs()))) {
            throw new IllegalArgumentException("只有位图文件(bmp/jpg/png/gif/white prefixs)和在扩展名白名单设定中的文件，才能进行上传管理!");
        }
    }

    private OrdinaryFileEntity fileUpload(String relativePath, String originalFilename, String fileRename, String prefix, Integer effective, String creator, byte[] fileContext, String special) {
        // The tenant is taken from the current context and is stored on the row and passed to the
        // async handler.
        String tenantCode = TenantUtils.getTenantCode();

        // 构造有效期
        Date effectiveDate = null;
        Calendar calendar = Calendar.getInstance();
        // With effective 30 the expiry is now plus 30 days; 0 or a negative number fails
        // validation; null uses the configured default number of days.
        if (effective != null) {
            Validate.isTrue(effective > 0, "错误的有效期时长（单位“天”）, 请检查!!");
            calendar.add(Calendar.DATE, effective);
            effectiveDate = calendar.getTime();
        } else {
            // 默认给有效期
            calendar.add(Calendar.DATE, venusProperties.getEffective());
            effectiveDate = calendar.getTime();
        }

        long fileSize = fileContext.length;

        OrdinaryFileEntity result = new OrdinaryFileEntity();
        Date now = new Date();
        result.setCommitUser(creator);
        result.setCreateAccount(creator);
        result.setCreateName(creator);
        result.setCreateTime(now);
        result.setEffectiveDate(effectiveDate);
        result.setFileName(fileRename);
        result.setModifyAccount(creator);
        result.setModifyName(creator);
        result.setModifyTime(now);
        result.setOriginalFileName(originalFilename);
        result.setPrefix(prefix);
        result.setRelativeLocal(relativePath);
        result.setTenantCode(tenantCode);
        result.setFileSize(fileSize);

        // The first save and flush assign the id, which the full URL needs, so the row is saved a
        // second time once the URL is set.
        OrdinaryFileEntity save = ordinaryFileRepository.save(result);
        ordinaryFileRepository.flush();

        save.setFullUrl(String.format(URL, httpHead, save.getId()));
        ordinaryFileRepository.save(save);
        ordinaryFileRepository.flush();

        // Special processing runs only for image suffixes and a non-blank special value, and only
        // after both saves, so the stored row keeps the pre-processing size while the returned
        // object gets the new size. A failure here becomes an IllegalArgumentException.
        if (StringUtils.isNotBlank(special) && (StringUtils.equalsAnyIgnoreCase(prefix, "jpeg", "jpg", "gif", "bmp", "png"))) {
            try {
                fileContext = super.fileContentsQuery(fileContext, special, prefix);
                // 特殊处理后更新文件大小
                result.setFileSize((long) fileContext.length);
            } catch (IOException | RuntimeException e) {
                FileHandleServiceImpl.LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }

        // Whether the bytes are written now or handed off depends on the async flag; the bytes
        // passed on are the processed ones when special processing ran.
        if (!venusProperties.getAsync()) {
            // 如果是同步处理，则直接调用
            venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
        } else {
            // 针对文件上传进行异步处理的操作
            FileAsyncHandler currentFileAsyncHandler = applicationContext.getBean(FileAsyncHandler.class, tenantCode, relativePath, originalFilename, fileRename, fileContext);
            // The bytes are cached under the same key that reads use, so
            // findContentByFilePathAndFileRename can answer from memory while the asynchronous
            // handler runs.
            String key = StringUtils.join(relativePath, "/", fileRename);
            cacheMapping.put(key, fileContext);
            nebulaToolkitService.async(currentFileAsyncHandler);
        }

        return result;
    }

    @Override
    public OrdinaryFileVo findById(String id) {
        // A blank id or an unknown id both give null rather than an exception.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        OrdinaryFileEntity ordinaryFileEntity = ordinaryFileRepository.findById(id).orElse(null);
        if (ordinaryFileEntity == null) {
            return null;
        }
        return nebulaToolkitService.copyObjectByWhiteList(ordinaryFileEntity, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public List<OrdinaryFileVo> findByIds(List<String> ids) {
        // An empty or null id list, or one that matches nothing, gives a new empty list.
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        List<OrdinaryFileEntity> ordinaryFileEntities = ordinaryFileRepository.findAllById(ids);
        if (CollectionUtils.isEmpty(ordinaryFileEntities)) {
            return Lists.newArrayList();
        }
        return (List<OrdinaryFileVo>) nebulaToolkitService.copyCollectionByWhiteList(ordinaryFileEntities, OrdinaryFileEntity.class, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
        // Matches rows whose effective date equals the given date, restricted to the current
        // tenant.
        if (currentDate == null) {
            return Collections.emptyList();
        }
        List<OrdinaryFileEntity> files = ordinaryFileRepository.findByEffectiveDateAndTenantCode(currentDate, TenantUtils.getTenantCode());
        Collection<OrdinaryFileVo> collection = this.nebulaToolkitService.copyCollectionByWhiteList(files, OrdinaryFileEntity.class, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
        return new ArrayList<>(collection);
    }

    @Override
    public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
        // An empty relativeLocal is allowed because only null is rejected, so files stored at the
        // root path can still be found.
        if (relativeLocal == null || StringUtils.isBlank(fileName)) {
            return null;
        }
        OrdinaryFileEntity ordinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName, relativeLocal, TenantUtils.getTenantCode());
        if (ordinaryFile == null) {
            return null;
        }
        return this.nebulaToolkitService.copyObjectByWhiteList(ordinaryFile, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
        // A miss stores an empty array under the key through the loader. The length check below
        // treats that the same as a miss, so the listener is asked for the content. A loader
        // failure is only logged and the listener is still asked.
        String key = StringUtils.join(relativePath, "/", fileRename);
        byte[] cacheBytes = null;
        try {
            cacheBytes = FileHandleServiceImpl.cacheMapping.get(key, new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    return new byte[0];
                }
            });
        } catch (ExecutionException e) {
            FileHandleServiceImpl.LOGGER.error(e.getMessage(), e);
        }
        if (cacheBytes != null && cacheBytes.length > 0) {
            return cacheBytes;
        }
        return venusFileEventListener.onReadFileContent(relativePath, fileRename);
    }

    @Override
    @Transactional
    public void updateByEffective(String[] fileReNames) {
        if (fileReNames == null || fileReNames.length == 0) {
            return;
        }
        // 构造有效期
        Date effectiveDate = null;
        Calendar calendar = Calendar.getInstance();
        // Every matched file gets the same new expiry, now plus the configured default number of
        // days.
        calendar.add(Calendar.DATE, this.venusProperties.getEffective());
        effectiveDate = calendar.getTime();

        for (int index = 0; index < fileReNames.length; index++) {
            String fileReNameItem = fileReNames[index];
            // Each item is split at its last slash: "a/b/c.png" gives location "a/b" and name
            // "c.png". An item with no slash makes substring(0, -1) throw.
            int targetIndex = fileReNameItem.lastIndexOf('/');
            String fileReName = fileReNameItem.substring(targetIndex + 1);
            String relativeLocal = fileReNameItem.substring(0, targetIndex);
            OrdinaryFileEntity currentOrdinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileReName, relativeLocal, TenantUtils.getTenantCode());
            // Items that match no row in the current tenant are skipped silently.
            if (currentOrdinaryFile != null) {
                currentOrdinaryFile.setEffectiveDate(effectiveDate);
                currentOrdinaryFile.setTenantCode(TenantUtils.getTenantCode());
                this.ordinaryFileRepository.save(currentOrdinaryFile);
            }
        }
    }

    @Override
    @Transactional
    public void deleteFile(String fileId) {
        if (StringUtils.isBlank(fileId)) {
            return;
        }
        // Reuses the list form, so a single id goes through the same listener, cache and row
        // steps.
        this.deleteFile(Collections.singletonList(fileId));
    }

    @Override
    @Transactional
    public void deleteFile(List<String> fileIds) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return;
        }
        // Blank ids are dropped first; if none remain, or none match a row, nothing is deleted.
        fileIds = fileIds.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(fileIds)) {
            return;
        }
        List<OrdinaryFileEntity> list = this.ordinaryFileRepository.findAllById(fileIds);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Storage is removed through the listener for each found row, then the cache entries, then
        // the rows, all using the stored location and stored file name.
        list.forEach(currentOrdinaryFile ->
                this.venusFileEventListener.onDeleteFile(currentOrdinaryFile.getRelativeLocal(), currentOrdinaryFile.getOriginalFileName(), currentOrdinaryFile.getFileName())
        );
        list.forEach(currentOrdinaryFile -> cacheMapping.invalidate(StringUtils.join(currentOrdinaryFile.getRelativeLocal(), "/", currentOrdinaryFile.getFileName())));
        this.ordinaryFileRepository.deleteAllById(fileIds);
    }

    @Override
    @Transactional
    public void deleteFile(String filePath, String fileName) {
        // The path may be empty but not null. It is trimmed before lookup, and a missing row makes
        // Validate.notNull throw a NullPointerException.
        Validate.notNull(filePath, "文件路径不能为空");
        Validate.notBlank(fileName, "文件名称不能为空");
        OrdinaryFileEntity file = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName, StringUtils.trim(filePath), TenantUtils.getTenantCode());
        Validate.notNull(file, "删除的文件不存在");
        this.venusFileEventListener.onDeleteFile(file.getRelativeLocal(), file.getOriginalFileName(), file.getFileName());
        cacheMapping.invalidate(StringUtils.join(file.getRelativeLocal(), "/", file.getFileName()));
        ordinaryFileRepository.delete(file);
    }

    @Override
    public File findFileByFilePathAndFileRename(String relativePath, String fileRename) {
        String key = StringUtils.join(relativePath, "/", fileRename);
        // The File comes only from the listener; the byte cache is not consulted here.
        return venusFileEventListener.onGetFile(relativePath, fileRename);
    }
    private boolean isImageFile(String fileName) {
        String[] imageExtensions = { "jpg", "jpeg", "png", "gif", "bmp" };
        // A name without a dot gives an empty extension and therefore false; the comparison
        // ignores case because of lowercasing.
        String fileExtension = StringUtils.substringAfterLast(fileName, ".").toLowerCase();
        return Arrays.asList(imageExtensions).contains(fileExtension);
    }

}
