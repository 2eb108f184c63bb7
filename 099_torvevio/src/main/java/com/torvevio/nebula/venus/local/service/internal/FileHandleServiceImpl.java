/*
 * Uploads image files and files whose extension is on a configured white list, records their
 * metadata through the repository, and hands the bytes to a file event listener that stores, reads
 * and deletes the content. Both public upload entry points (base64 arrays or multipart files) pass
 * each file to the per-file overload. That overload derives the lowercase extension and a random
 * stored name, then the private overload saves the entity and either writes the bytes at once or
 * caches them and writes them asynchronously. Reads check the static cache under the key
 * "relativePath/fileRename" before asking the listener, and deletes remove the row and invalidate
 * that same key. Lookups by name and path are scoped to the current tenant code.
 */
package com.torvevio.nebula.venus.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.venus.local.entity.OrdinaryFileEntity;
import com.torvevio.nebula.venus.local.repository.OrdinaryFileRepository;
import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.web.multipart.MultipartFile;

public class FileHandleServiceImpl implements FileHandleService {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileHandleServiceImpl.class);

	@Autowired
	private SimpleVenusProperties venusProperties;
	@Autowired
	private OrdinaryFileRepository ordinaryFileRepository;
	@Autowired
	private FileRelativeTemplate fileRelativeTemplate;
	@Autowired
	private VenusFileEventListener venusFileEventListener;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	/**
	 * 对文件的缓存信息进行处理
	 */
	private static Cache<String, byte[]> cacheMapping = CacheBuilder
			.newBuilder()
			.initialCapacity(100000)
			// 设置写缓存后，20分钟清空缓存
			.expireAfterWrite(20, TimeUnit.MINUTES)
			// 设置要缓存的最大数量
			.maximumSize(1000000)
			.build();

	@Override
	@Transactional
	public List<OrdinaryFileVo> fileUpload(String subSystem, Base64UploadDto base64UploadDto) {
		// Null is allowed here; the private overload then falls back to the configured default
		// number of days.
		Integer effective = base64UploadDto.getEffective();
		String creator = base64UploadDto.getCreator();
		String[] fileNanmes = base64UploadDto.getFileNanmes();
		String[] base64Contents = base64UploadDto.getBase64Contents();
		// 检查文件提交人
		Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
		// 检查文件内容必须存在
		if (base64Contents == null || base64Contents.length == 0) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}
		if (fileNanmes == null || fileNanmes.length == 0) {
			throw new IllegalArgumentException("错误的文件名数量信息!!");
		}
		// Names and contents are paired by index, so fileNanmes[1] is stored with the decoded
		// base64Contents[1].
		Validate.isTrue(fileNanmes.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!");

		List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
		for (int index = 0; index < fileNanmes.length; index++) {
			String originalFilename = fileNanmes[index];
			// 校验文件后缀是否合法
			this.validatePrefix(originalFilename);
			String base64Content = base64Contents[index];
			byte[] fileContext = Base64Utils.decodeFromString(base64Content);
			OrdinaryFileVo result = this.fileUpload(subSystem, creator,
					effective, originalFilename, fileContext);
			ordinaryFileVos.add(result);
		}

		return ordinaryFileVos;
	}

	@Override
	@Transactional
	public List<OrdinaryFileVo> fileUpload(String subSystem, String creator,
			Integer effective,
			MultipartFile[] files) {
		Validate.isTrue(files != null && files.length > 0, "上传的文件信息至少有一个，请检查!!");
		// 检查文件提交人
		Validate.notBlank(creator, "附件的提交人必须传入，请检查!!");

		List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
		for (MultipartFile file : files) {
			byte[] fileContext = null;
			try {
				fileContext = file.getBytes();
			} catch (RuntimeException | IOException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e);
			}
			String originalFilename = file.getOriginalFilename();
			// 校验文件后缀是否合法
			this.validatePrefix(originalFilename);
			OrdinaryFileVo result = this.fileUpload(subSystem, creator,
					effective, originalFilename, fileContext);
			ordinaryFileVos.add(result);
		}
		return ordinaryFileVos;
	}

	@Transactional
	public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileName,
                                     byte[] contents) {
		// A null rename makes the next overload generate a random stored name.
		return this.fileUpload(subsystem, creator,
				effective, null, fileName, contents);
	}

	@Transactional
	public OrdinaryFileVo fileUpload(String subSystem, String creator, Integer effective, String fileRename,
                                     String fileName, byte[] contents) {
		// 检查文件提交人
		Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");

		if (contents == null || contents.length == 0) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}

		Validate.notBlank(fileName, "错误的文件名数量信息!!");

		// A blank subsystem becomes "default" before the relative path is generated.
		if (StringUtils.isBlank(subSystem)) {
			subSystem = "default";
		}
		this.validatePrefix(fileName);
		// After validatePrefix a dot always exists and the extension is non-blank, so prefix is
		// set here. For example "Photo.JPG" gives prefix "jpg".
		int prefixIndex = fileName.lastIndexOf('.');
		String prefix = null;
		if (prefixIndex != -1) {
			prefix = fileName.substring(prefixIndex + 1);
			prefix = prefix.toLowerCase();
		}

		// A caller-supplied rename is kept unchanged. Otherwise "Photo.JPG" is stored as "<random
		// uuid>.jpg".
		if(StringUtils.isBlank(fileRename)) {
			String renameImage = UUID.randomUUID().toString();
			fileRename = StringUtils.join(new String[] { renameImage, ".", prefix });
		}

		String relativePath = fileRelativeTemplate.generatRelativePath(subSystem, fileName);
		OrdinaryFileEntity result = this.fileUpload(relativePath, fileName, fileRename, prefix, effective, creator,
				contents);
		OrdinaryFileVo resultVo = nebulaToolkitService.copyObjectByWhiteList(
				result,
				OrdinaryFileVo.class,
				LinkedHashSet.class,
				ArrayList.class);
		return resultVo;
	}

	/**
	 * The extension is the text after the last dot, lowercased. It passes if it is png, gif, jpg,
	 * jpeg or bmp, or matches an entry of the configured white list ignoring case. "a.tar.gz" is
	 * judged by "gz", and "name." has an empty extension and is rejected.
	 */
	private void validatePrefix(String originalFilename) {
		int prefixIndex = originalFilename.lastIndexOf('.');
		Validate.isTrue(prefixIndex != -1, "当前上传的文件（%s）必须携带文件后缀，请检查!!", originalFilename);
		String prefix = originalFilename.substring(prefixIndex + 1);
		prefix = prefix.toLowerCase();
		if (StringUtils.isBlank(prefix)
				|| (!StringUtils.equals(prefix, "png") && !StringUtils.equals(prefix, "gif")
						&& !StringUtils.equals(prefix, "jpg") && !StringUtils.equals(prefix, "jpeg")
						&& !StringUtils.equals(prefix, "bmp")
						&& !StringUtils.equalsAnyIgnoreCase(prefix, venusProperties.getWhitePrefixs()))) {
			throw new IllegalArgumentException("只有位图文件(bmp/jpg/png/gif/white prefixs)和在扩展名白名单设定中的文件，才能进行上传管理!");
		}
	}

	private OrdinaryFileEntity fileUpload(String relativePath, String originalFilename, String fileRename,
			String prefix, Integer effective, String creator, byte[] fileContext) {
		// The tenant code is kept in a local so the async error callback looks up the row with the
		// same tenant the row was saved under.
		String tenantCode = TenantUtils.getTenantCode();

		Date effectiveDate = null;
		Calendar calendar = Calendar.getInstance();
		// With effective = 7 the expiry is now plus 7 days, and 0 or a negative value is rejected.
		// With null, the configured day count is added without that positivity check.
		if (effective != null) {
			Validate.isTrue(effective.intValue() > 0, "错误的有效期时长（单位“天”）, 请检查!!");
			calendar.add(Calendar.DATE, effective);
			effectiveDate = calendar.getTime();
		} else {
			calendar.add(Calendar.DATE, venusProperties.getEffective());
			effectiveDate = calendar.getTime();
		}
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
		result.setTenantCode(tenantCode);
		result.setFileSize(fileSize);
		// Flushing executes the insert before any bytes are written, so a database error surfaces
		// before the listener stores content.
		ordinaryFileRepository.save(result);
		ordinaryFileRepository.flush();

		// In sync mode a listener exception propagates to the caller of the upload.
		if (!venusProperties.getAsync()) {
			venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
		} else {
			// The bytes are cached before the async task starts, so
			// findContentByFilePathAndFileRename can serve them before the listener has stored
			// them.
			String key = StringUtils.join(new String[] { relativePath, "/", fileRename });
			cacheMapping.put(key, fileContext);

			nebulaToolkitService.async(new AsyncTaskRunnable<Void>() {
				@Override
				public Void run() {
					venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
					return null;
				}

				@Override
				public void success(Void result) {

				}

				// When the async write fails, the metadata row is deleted, found by stored name,
				// path and tenant, so no row points at content that was never written. The cached
				// bytes are not removed here and remain until expiry.
				public void error(Throwable t) {
					OrdinaryFileEntity currentOrdinaryFile = ordinaryFileRepository
							.findByFileNameAndRelativeLocalAndTenantCode(
							fileRename,
							relativePath,
							tenantCode);
					if (currentOrdinaryFile != null) {
						ordinaryFileRepository.deleteById(currentOrdinaryFile.getId());
					}
				}
			});
		}

		return result;
	}

	@Override
	public OrdinaryFileVo findById(String id) {
		// A blank id returns null instead of throwing.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		OrdinaryFileEntity ordinaryFileEntity = ordinaryFileRepository.findById(id).orElse(null);

		if (ordinaryFileEntity == null) {
			return null;
		}

		return nebulaToolkitService.copyObjectByWhiteList(ordinaryFileEntity, OrdinaryFileVo.class,
				LinkedHashSet.class, ArrayList.class);
	}

	@Override
	public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
		// A null date yields an empty list rather than a repository query.
		if (currentDate == null) {
			return Collections.emptyList();
		}

		List<OrdinaryFileEntity> files = ordinaryFileRepository.findByEffectiveDateAndTenantCode(currentDate,
				TenantUtils.getTenantCode());
		Collection<OrdinaryFileVo> collection = nebulaToolkitService.copyCollectionByWhiteList(files,
				OrdinaryFileEntity.class, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);

		return new ArrayList<OrdinaryFileVo>(collection);
	}

	@Override
	public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
		// An empty relativeLocal is still queried; only a null path or a blank file name returns
		// null.
		if (relativeLocal == null || StringUtils.isBlank(fileName)) {
			return null;
		}
		OrdinaryFileEntity ordinaryFile = ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName,
				relativeLocal, TenantUtils.getTenantCode());
		if (ordinaryFile == null) {
			return null;
		}
		return nebulaToolkitService.copyObjectByWhiteList(ordinaryFile, OrdinaryFileVo.class,
				LinkedHashSet.class, ArrayList.class);
	}

	@Override
	public byte[] findContentByFilePathAndFileRename(final String relativePath, final String fileRename) {
		// Both parts are rejected if any "/" or "\" separated segment is "..". "a/../b" fails, but
		// "a..b" passes because its segment is not exactly "..".
		Validate.isTrue(!this.containsParentSegment(relativePath) && !this.containsParentSegment(fileRename),
				"错误的文件路径信息，请检查!!");
		// 优先从本地缓存读取文件内容，缓存中没有时再通过监听器读取
		String key = StringUtils.join(new String[] { relativePath, "/", fileRename });
		byte[] cacheBytes = null;
		try {
			// Guava stores the loader's result, so a miss leaves an empty array in the cache for
			// up to 20 minutes. A later put for the same key replaces it.
			cacheBytes = cacheMapping.get(key, new Callable<byte[]>() {
				@Override
				public byte[] call() throws Exception {
					return new byte[0];
				}
			});
		} catch (ExecutionException e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Empty arrays, including those inserted by the loader above, count as misses and fall
		// through to the listener.
		if (cacheBytes != null && cacheBytes.length > 0) {
			return cacheBytes;
		}
		return venusFileEventListener.onReadFileContent(relativePath, fileRename);
	}

	private boolean containsParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			// Trimming means a segment such as " .. " is also treated as a parent reference.
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	@Transactional
	public void updateByEffective(String[] fileReNames) {
		if (fileReNames == null || fileReNames.length == 0) {
			return;
		}

		Date effectiveDate = null;
		Calendar calendar = Calendar.getInstance();
		// Every matched file gets the same new expiry, now plus the configured number of days.
		calendar.add(Calendar.DATE, venusProperties.getEffective());
		effectiveDate = calendar.getTime();

		for (int index = 0; index < fileReNames.length; index++) {
			String fileReNameItem = fileReNames[index];
			int targetIndex = fileReNameItem.lastIndexOf('/');
			String fileReName = fileReNameItem.substring(targetIndex + 1);
			String relativeLocal = fileReNameItem.substring(0, targetIndex);

			OrdinaryFileEntity currentOrdinaryFile = ordinaryFileRepository
					.findByFileNameAndRelativeLocalAndTenantCode(
							fileReName,
							relativeLocal,
							TenantUtils.getTenantCode());

			// Items with no matching row for the current tenant are skipped silently.
			if (currentOrdinaryFile != null) {
				currentOrdinaryFile.setEffectiveDate(effectiveDate);
				currentOrdinaryFile.setTenantCode(TenantUtils.getTenantCode());
				ordinaryFileRepository.save(currentOrdinaryFile);
			}
		}
	}

	@Override
	@Transactional
	public void deleteFiles(String[] fileIds) {
		// 至少需要传入一个文件编号
		Validate.notNull(fileIds, "至少传入一个文件的数据库编号信息!!");
		Validate.isTrue(fileIds.length > 0, "至少传入一个文件的数据库编号信息!!");

		// Unknown ids are skipped. For a match, the listener deletes the stored content before the
		// row is removed and the cache entry invalidated.
		for (int index = 0; index < fileIds.length; index++) {
			String fileId = fileIds[index];
			Optional<OrdinaryFileEntity> op = ordinaryFileRepository.findById(fileId);
			OrdinaryFileEntity currentOrdinaryFile = op.orElse(null);

			if (currentOrdinaryFile != null) {
				venusFileEventListener.onDeleteFile(
						currentOrdinaryFile.getRelativeLocal(),
						currentOrdinaryFile.getOriginalFileName(),
						currentOrdinaryFile.getFileName());
				ordinaryFileRepository.deleteById(fileId);
				cacheMapping.invalidate(StringUtils.join(new String[] { currentOrdinaryFile.getRelativeLocal(), "/", currentOrdinaryFile.getFileName() }));
			}
		}
	}

	@Override
	@Transactional
	public void deleteFile(String filePath, String fileName) {
		// An empty path is accepted and trimmed before the lookup. A missing row makes
		// Validate.notNull throw NullPointerException with the given message.
		Validate.notNull(filePath, "文件路径不能为空");
		Validate.notBlank(fileName, "文件名称不能为空");

		OrdinaryFileEntity file = ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(
				fileName,
				StringUtils.trim(filePath),
				TenantUtils.getTenantCode());
		Validate.notNull(file, "删除的文件不存在");
		venusFileEventListener.onDeleteFile(
				file.getRelativeLocal(),
				file.getOriginalFileName(),
				file.getFileName());
		ordinaryFileRepository.delete(file);
		cacheMapping.invalidate(StringUtils.join(new String[] { file.getRelativeLocal(), "/", file.getFileName() }));
	}

}
