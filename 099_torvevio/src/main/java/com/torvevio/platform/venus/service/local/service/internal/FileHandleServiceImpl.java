/*
 * Stores uploaded files through an event listener and records each one as a metadata row tied to
 * the current tenant, then supports lookups, expiry updates, content reads and deletions. Both
 * batch upload methods (base64 arrays and multipart arrays) turn each item into bytes, check its
 * extension, and pass it to the five-argument upload. That upload names the file with a random
 * UUID plus the lowercased extension, asks the template for a relative directory, and hands
 * everything to the private builder. The builder first gives the bytes to the listener, then fills
 * an entity with creator, timestamps, expiry date, size and tenant code; the caller saves it and
 * copies it to a view object. Lookups, expiry updates and deletions all match on the tenant code
 * that TenantUtils returns at call time.
 */
package com.torvevio.platform.venus.service.local.service.internal;

import com.torvevio.platform.common.service.NebulaToolkitService;
import com.torvevio.platform.common.util.tenant.TenantUtils;
import com.torvevio.platform.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.platform.venus.sdk.event.VenusFileEventListener;
import com.torvevio.platform.venus.sdk.service.file.FileHandleService;
import com.torvevio.platform.venus.sdk.service.file.FileRelativeTemplate;
import com.torvevio.platform.venus.sdk.vo.OrdinaryFileVo;
import com.torvevio.platform.venus.service.local.entity.OrdinaryFileEntity;
import com.torvevio.platform.venus.service.local.repository.OrdinaryFileRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Collaborators are set by field injection, so they are only present when the Spring container
 * builds the instance. The listener performs every write, read and delete of file content, while
 * the repository holds only metadata.
 */
public class FileHandleServiceImpl implements FileHandleService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileHandleServiceImpl.class);

    /**
     * Supplies the extra extension whitelist that validatePrefix accepts on top of the built-in
     * image types.
     */
    @Autowired
    private SimpleVenusProperties venusProperties;
    @Autowired
    private OrdinaryFileRepository ordinaryFileRepository;
    /**
     * Produces the relative directory from the subsystem and original name; the same value is
     * stored as relativeLocal and is later needed to find the row again.
     */
    @Autowired
    private FileRelativeTemplate fileRelativeTemplate;
    @Autowired
    private VenusFileEventListener venusFileEventListener;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * Rejects the whole batch if creator is blank, if either array is null or empty, or if their
     * lengths differ. Names and contents are paired by index, so fileNanmes[1] goes with
     * base64Contents[1].
     */
    @Override
    @Transactional
    public List<OrdinaryFileVo> fileUpload(String subSystem, String creator, Integer effective, String[] fileNanmes,
            String[] base64Contents) {
        Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
        if (base64Contents == null || base64Contents.length == 0) {
            throw new IllegalArgumentException("错误的base64编码文件内容!!");
        }
        if (fileNanmes == null || fileNanmes.length == 0) {
            throw new IllegalArgumentException("错误的文件名数量信息!!");
        }
        Validate.isTrue(fileNanmes.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!");
        List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<OrdinaryFileVo>();
        // An exception on any item ends the loop and propagates, so no list is returned for a
        // batch with one bad entry.
        for (int index = 0; index < fileNanmes.length; index++) {
            String originalFilename = fileNanmes[index];
            this.validatePrefix(originalFilename);

            String base64Content = base64Contents[index];
            // Decoding malformed base64 throws IllegalArgumentException, which aborts the batch at
            // this item.
            byte[] fileContext = Base64Utils.decodeFromString(base64Content);

            OrdinaryFileVo result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext);
            ordinaryFileVos.add(result);
        }
        return ordinaryFileVos;
    }

    /**
     * Requires at least one file and a non-blank creator. A failure in getBytes is logged and
     * rethrown as IllegalArgumentException wrapping the cause.
     */
    @Override
    @Transactional
    public List<OrdinaryFileVo> fileUpload(String subSystem, String creator, Integer effective, MultipartFile[] files) {
        Validate.isTrue(files != null && files.length > 0, "上传的文件信息至少有一个，请检查!!");
        Validate.notBlank(creator, "附件的提交人必须传入，请检查!!");
        List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<OrdinaryFileVo>();
        for (MultipartFile file : files) {
            byte[] fileContext = null;
            try {
                fileContext = file.getBytes();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e);
            }

            String originalFilename = file.getOriginalFilename();
            this.validatePrefix(originalFilename);

            OrdinaryFileVo result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext);
            ordinaryFileVos.add(result);
        }
        return ordinaryFileVos;
    }

    /**
     * Repeats the creator, content and extension checks, so direct callers face the same rules as
     * the batch methods. For "Photo.JPG" the prefix is "jpg" and the stored name becomes a random
     * UUID followed by ".jpg"; the original name survives only as originalFileName.
     */
    @Transactional
    public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileNanme, byte[] contents) {
        Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
        if (contents == null || contents.length == 0) {
            throw new IllegalArgumentException("错误的base64编码文件内容!!");
        }
        Validate.notBlank(fileNanme, "错误的文件名数量信息!!");
        this.validatePrefix(fileNanme);

        int prefixIndex = fileNanme.lastIndexOf('.');
        String prefix = null;
        if (prefixIndex != -1) {
            prefix = fileNanme.substring(prefixIndex + 1);
            prefix = prefix.toLowerCase();
        }

        // A fresh UUID on each call keeps stored names distinct even when two uploads share an
        // original name and directory.
        String renameImage = UUID.randomUUID().toString();
        String relativePath = fileRelativeTemplate.generatRelativePath(subsystem, fileNanme);
        String fileRename = StringUtils.join(new String[] {renameImage, ".", prefix});
        OrdinaryFileEntity result = this.fileUpload(relativePath, fileNanme, fileRename, prefix, effective, creator, contents);
        // The row is saved only after the builder has already passed the content to the listener.
        ordinaryFileRepository.save(result);
        return this.nebulaToolkitService.copyObjectByWhiteList(result, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    /**
     * Same flow as the five-argument upload, except that the caller supplies the stored name
     * instead of it being generated. The caller therefore decides whether that name is unique
     * within the relative directory.
     */
    public OrdinaryFileVo fileUpload(String subSystem, String creator, Integer effective, String fileRename, String fileNanme, byte[] contents) {
        Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
        if (contents == null || contents.length == 0) {
            throw new IllegalArgumentException("错误的base64编码文件内容!!");
        }
        Validate.notBlank(fileNanme, "错误的文件名数量信息!!");
        this.validatePrefix(fileNanme);

        int prefixIndex = fileNanme.lastIndexOf('.');
        String prefix = null;
        if (prefixIndex != -1) {
            prefix = fileNanme.substring(prefixIndex + 1);
            prefix = prefix.toLowerCase();
        }

        String relativePath = fileRelativeTemplate.generatRelativePath(subSystem, fileNanme);
        OrdinaryFileEntity result = this.fileUpload(relativePath, fileNanme, fileRename, prefix, effective, creator, contents);
        ordinaryFileRepository.save(result);
        return this.nebulaToolkitService.copyObjectByWhiteList(result, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    /**
     * Accepts png, gif, jpg, jpeg and bmp after lowercasing, plus any entry in the configured
     * whitelist compared case-insensitively. The extension is the text after the last dot:
     * "a.tar.gz" yields "gz" and passes only if gz is whitelisted, while "report." yields an empty
     * extension and is rejected. A name with no dot fails the first check, and a null name throws
     * NullPointerException at lastIndexOf.
     */
    private void validatePrefix(String originalFilename) {
        int prefixIndex = originalFilename.lastIndexOf('.');
        Validate.isTrue(prefixIndex != -1, "当前上传的文件（%s）必须携带文件后缀，请检查!!", originalFilename);

        String prefix = originalFilename.substring(prefixIndex + 1);
        prefix = prefix.toLowerCase();
        if (StringUtils.isBlank(prefix)) {
            throw new IllegalArgumentException("只有位图文件(bmp/jpg/png/gif/white prefixs)和在扩展名白名单设定中的文件，才能进行上传管理!");
        }

        if (!StringUtils.equals(prefix, "png") && !StringUtils.equals(prefix, "gif") && !StringUtils.equals(prefix, "jpg")
                && !StringUtils.equals(prefix, "jpeg") && !StringUtils.equals(prefix, "bmp")
                && !StringUtils.equalsAnyIgnoreCase(prefix, venusProperties.getWhitePrefixs())) {
            throw new IllegalArgumentException("只有位图文件(bmp/jpg/png/gif/white prefixs)和在扩展名白名单设定中的文件，才能进行上传管理!");
        }
    }

    /**
     * Builds the entity but does not save it. A positive effective value sets expiry that many
     * days from now, so effective 30 called at 10:00 gives 10:00 thirty days later. Zero or a
     * negative value is rejected, and the fallback date is parsed in the JVM default time zone.
     */
    private OrdinaryFileEntity fileUpload(String relativePath, String originalFilename, String fileRename, String prefix, Integer effective,
            String creator, byte[] fileContext) {
        // The listener is called before effective is validated, so it receives content even for
        // requests that the validity check below then rejects.
        venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);

        // without an explicit validity period the file is kept practically forever
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date effectiveDate = null;
        try {
            effectiveDate = simpleDateFormat.parse("3999-01-01 00:00:00");
        } catch (ParseException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
        if (effective != null) {
            Validate.isTrue(effective > 0, "错误的有效期时长（单位“天”）, 请检查!!");
            Calendar calendar = Calendar.getInstance();
            // Adding to DATE rolls over month and year boundaries: 40 days after January 25 is
            // March 6 in a non-leap year.
            calendar.add(Calendar.DATE, effective);
            effectiveDate = calendar.getTime();
        }

        // Size is the decoded byte count, not the base64 length; every 4 base64 characters decode
        // to at most 3 bytes.
        long fileSize = fileContext.length;
        OrdinaryFileEntity result = new OrdinaryFileEntity();
        Date now = new Date();
        result.setCommitUser(creator);
        result.setCreateAccount(creator);
        result.setCreateTime(now);
        result.setEffectiveDate(effectiveDate);
        result.setFileName(fileRename);
        result.setModifyAccount(creator);
        result.setModifyTime(now);
        result.setOriginalFileName(originalFilename);
        result.setPrefix(prefix);
        result.setRelativeLocal(relativePath);
        // The tenant code is taken from the current context at build time, and every later lookup
        // matches against it.
        result.setTenantCode(TenantUtils.getTenantCode());
        result.setFileSize(fileSize);
        return result;
    }

    /**
     * Returns an empty list for a null date. Otherwise the tenant-restricted repository query
     * decides which expiry dates match, and the copied collection is wrapped in a new ArrayList.
     */
    @Override
    public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
        if (currentDate == null) {
            return Collections.emptyList();
        }
        List<OrdinaryFileEntity> files = this.ordinaryFileRepository.findByEffectiveDateAndTenantCode(currentDate, TenantUtils.getTenantCode());
        Collection<OrdinaryFileVo> collection = this.nebulaToolkitService.copyCollectionByWhiteList(files, OrdinaryFileEntity.class,
                OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
        return new ArrayList<OrdinaryFileVo>(collection);
    }

    /**
     * Returns null instead of throwing when the name is blank, when the directory is null, or when
     * no row matches in the current tenant. An empty relativeLocal is still queried.
     */
    @Override
    public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
        if (relativeLocal == null || StringUtils.isBlank(fileName)) {
            return null;
        }
        OrdinaryFileEntity ordinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName, relativeLocal,
                TenantUtils.getTenantCode());
        if (ordinaryFile == null) {
            return null;
        }
        return this.nebulaToolkitService.copyObjectByWhiteList(ordinaryFile, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
    }

    /**
     * Any path or name with a ".." segment is rejected before the listener reads content. The
     * content is located only by these two strings, and the repository is not consulted here.
     */
    @Override
    public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
        this.validatePathSegments(relativePath, fileRename);
        return venusFileEventListener.onReadFileContent(relativePath, fileRename);
    }

    /**
     * Splits each value on both slash kinds and fails if any trimmed segment equals "..". For
     * example, "a/../b" and "a\\..\\b" are rejected, while "a/..b" and "a/./b" pass. Null values
     * are skipped.
     */
    private void validatePathSegments(String... values) {
        for (String value : values) {
            if (value == null) {
                continue;
            }
            for (String segment : StringUtils.split(value, "/\\")) {
                Validate.isTrue(!"..".equals(StringUtils.trim(segment)), "错误的文件路径信息，请检查!!");
            }
        }
    }

    /**
     * Moves the expiry of each listed file to the same far-future date the builder uses by
     * default. Entries with no matching row in the current tenant are skipped silently.
     */
    @Override
    @Transactional
    public void updateByEffective(String[] fileReNames) {
        if (fileReNames == null || fileReNames.length == 0) {
            return;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date effectiveDate = null;
        try {
            effectiveDate = simpleDateFormat.parse("3999-01-01 00:00:00");
        } catch (ParseException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }

        for (int index = 0; index < fileReNames.length; index++) {
            String fileReNameItem = fileReNames[index];
            // Each entry is split at its last '/': "docs/x/abc.png" gives directory "docs/x" and
            // name "abc.png". An entry with no '/' gives targetIndex -1, so substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            int targetIndex = fileReNameItem.lastIndexOf('/');
            String fileReName = fileReNameItem.substring(targetIndex + 1);
            String relativeLocal = fileReNameItem.substring(0, targetIndex);
            OrdinaryFileEntity currentOrdinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileReName,
                    relativeLocal, TenantUtils.getTenantCode());
            if (currentOrdinaryFile != null) {
                currentOrdinaryFile.setEffectiveDate(effectiveDate);
                // Sets the tenant code to the current one, which the lookup above already matched.
                currentOrdinaryFile.setTenantCode(TenantUtils.getTenantCode());
                this.ordinaryFileRepository.save(currentOrdinaryFile);
            }
        }
    }

    /**
     * Requires a non-null, non-empty id array. The ids are looked up without a tenant filter and
     * then compared with the current tenant.
     */
    @Override
    @Transactional
    public void deleteFiles(String[] fileIds) {
        Validate.notNull(fileIds, "至少传入一个文件的数据库编号信息!!");
        Validate.isTrue(fileIds.length > 0, "至少传入一个文件的数据库编号信息!!");

        for (int index = 0; index < fileIds.length; index++) {
            String fileId = fileIds[index];
            Optional<OrdinaryFileEntity> op = this.ordinaryFileRepository.findById(fileId);
            OrdinaryFileEntity currentOrdinaryFile = op.orElse(null);
            // Unknown ids and files of other tenants are skipped. Storage deletion is requested before the row is removed.
            if (currentOrdinaryFile != null && StringUtils.equals(currentOrdinaryFile.getTenantCode(), TenantUtils.getTenantCode())) {
                venusFileEventListener.onDeleteFile(currentOrdinaryFile.getRelativeLocal(), currentOrdinaryFile.getOriginalFileName(),
                        currentOrdinaryFile.getFileName());
                this.ordinaryFileRepository.deleteById(fileId);
            }
        }
    }

    /**
     * Unlike deleteFiles, a missing file is an error here: Validate.notNull throws
     * NullPointerException with its message when no row matches. The path is trimmed before lookup
     * but the name is not, so " a.png" will not match a row named "a.png".
     */
    @Override
    @Transactional
    public void deleteFile(String filePath, String fileName) {
        Validate.notNull(filePath, "文件路径不能为空");
        Validate.notBlank(fileName, "文件名称不能为空");

        OrdinaryFileEntity file = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName, StringUtils.trim(filePath),
                TenantUtils.getTenantCode());
        Validate.notNull(file, "删除的文件不存在");
        // The listener receives the directory stored on the row rather than the trimmed argument.
        venusFileEventListener.onDeleteFile(file.getRelativeLocal(), file.getOriginalFileName(), file.getFileName());
        this.ordinaryFileRepository.delete(file);
    }
}
