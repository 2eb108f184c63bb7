/*
 * Stores uploaded files, given as paired base64 name/content arrays or multipart files, after
 * checking that their extensions are bitmap types or configured white-list entries. Each file is
 * saved as an OrdinaryFileEntity row with an expiry date counted in days from now. Image bytes may
 * then be transformed by the inherited fileContentsQuery. The bytes are handed to
 * VenusFileEventListener directly, or to an asynchronous FileAsyncHandler while a static Guava
 * cache keyed "relativePath/fileRename" holds them for reads. Reads try that cache before the
 * listener, and deletes clear the listener copy, the cache entry and the row.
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

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inherits fileContentsQuery, which the entity-building upload calls to transform image bytes when
 * a special string is given.
 */
public class FileHandleServiceImpl extends AbstractImageHandleService implements FileHandleService {

	/**
	 * 日志的操作对象
	 *
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FileHandleServiceImpl.class);

	/**
	 * 通用属性组成，上传类型
	 */
	private static final String SPECIAL_UPLOAD_TYPE = "uploadType";

	/**
	 * 文件服务的配置信息（扩展名白名单、有效期、是否异步）
	 */
	@Autowired
	private SimpleVenusProperties venusProperties;

	/**
	 * 文件信息的操作对象
	 *
	 */
	@Autowired
	private OrdinaryFileRepository ordinaryFileRepository;

	/**
	 * 文件相对位置计算策略的操作对象
	 *
	 */
	@Autowired
	private FileRelativeTemplate fileRelativeTemplate;

	/**
	 * 文件事件的监听处理对象
	 *
	 */
	@Autowired
	private VenusFileEventListener venusFileEventListener;

	/**
	 * Nebula工具类的注入对象
	 *
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	/**
	 * Used to obtain a FileAsyncHandler bean built with the arguments of each upload when
	 * asynchronous storage is configured.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * 缓存控制器
	 */
	private static Cache<String, byte[]> cacheMapping = CacheBuilder.newBuilder().
			initialCapacity(100000).
			expireAfterWrite(20, TimeUnit.MINUTES).
			maximumSize(1000000).
			build();

	/**
	 * Name i is paired with content i, so both arrays must be non-empty and equally long. Each
	 * pair is checked, decoded and routed through uploadOrdinaryFileVo, and results are returned
	 * in input order.
	 */
	@Transactional
	@Override
	public List<OrdinaryFileVo> fileUpload(String subSystem, Base64UploadDto base64UploadDto, String special) {
		//获取请求参数
		Integer effective = base64UploadDto.getEffective();
		String creator = base64UploadDto.getCreator();
		String[] fileNanmes = base64UploadDto.getFileNanmes();
		String[] base64Contents = base64UploadDto.getBase64Contents();
		Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
		if (base64Contents == null || base64Contents.length == 0) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}
		if (fileNanmes == null || fileNanmes.length == 0) {
			throw new IllegalArgumentException("错误的文件名数量信息!!");
		}
		Validate.isTrue(fileNanmes.length == base64Contents.length, "文件内容数量和文件名数量不匹配，请检查!!");

		List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
		for (int index = 0; index < fileNanmes.length; index++) {
			//文件名
			String originalFilename = fileNanmes[index];
			// Rejects an unsupported extension before decoding. The same check runs again inside
			// the per-file upload.
			validatePrefix(originalFilename);
			String base64Content = base64Contents[index];
			// Invalid base64 raises IllegalArgumentException. An empty string decodes to an empty
			// array, which the per-file upload later rejects as missing content.
			byte[] fileContext = Base64Utils.decodeFromString(base64Content);
			OrdinaryFileVo result = this.uploadOrdinaryFileVo(subSystem, special, effective, creator, originalFilename, fileContext);
			ordinaryFileVos.add(result);
		}
		return ordinaryFileVos;
	}

	@Transactional
	@Override
	public List<OrdinaryFileVo> fileUpload(String subSystem, String creator, Integer effective, MultipartFile[] files, String special) {
		//获取请求参数
		Validate.isTrue(files != null && files.length > 0, "上传的文件信息至少有一个，请检查!!");
		Validate.notBlank(creator, "附件的提交人必须传入，请检查!!");

		List<OrdinaryFileVo> ordinaryFileVos = new LinkedList<>();
		for (MultipartFile file : files) {
			//文件内容
			byte[] fileContext = null;
			try {
				// IOException is rethrown as IllegalArgumentException so callers see the same
				// exception type as for validation failures.
				fileContext = file.getBytes();
			} catch (RuntimeException | IOException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e);
			}
			//文件名
			String originalFilename = file.getOriginalFilename();
			validatePrefix(originalFilename);
			OrdinaryFileVo result = this.uploadOrdinaryFileVo(subSystem, special, effective, creator, originalFilename, fileContext);
			//放到结果视图内
			ordinaryFileVos.add(result);
		}
		return ordinaryFileVos;
	}

	/**
	 * Only the second '|' segment of special is examined for "uploadType=value". For example,
	 * "w=100|uploadType=2" yields "2". A null special becomes "", which splits to one segment and
	 * leaves uploadType null. A segment "uploadType" without '=' also gives null.
	 */
	private OrdinaryFileVo uploadOrdinaryFileVo(String subSystem, String special, Integer effective, String creator, String originalFilename, byte[] fileContext) {
		String[] params = ObjectUtils.defaultIfNull(special, "").split("\\|");
		String uploadType = null;
		if (params.length >= 2) {
			String[] uploadTypeSplit = params[1].split("=");
			uploadType = SPECIAL_UPLOAD_TYPE.equals(uploadTypeSplit[0]) ? (uploadTypeSplit.length >= 2 ? uploadTypeSplit[1] : null) : null;
		}
		OrdinaryFileVo result;
		// "1" stores the bytes with special set to null, so no image processing runs. "2" stores a
		// processed copy plus an unprocessed copy and links them. "3" and every other value pass
		// the full special string, uploadType segment included, to processing.
		if ("1".equals(uploadType)) {
			//上传原图
			result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, null);
		} else if ("2".equals(uploadType)) {
			//上传处理后的图片，同时保存原图并关联
			result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, special);
			OrdinaryFileVo originalResult = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, null);
			// Runs after both saves because it needs both ids. The returned VO gets the same
			// originalId so the caller sees the link without re-reading.
			ordinaryFileRepository.updateOriginalId(result.getId(), originalResult.getId());
			result.setOriginalId(originalResult.getId());
		} else if ("3".equals(uploadType)) {
			result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, special);
		} else {
			//默认按special要求上传
			result = this.fileUpload(subSystem, creator, effective, originalFilename, fileContext, special);
		}
		return result;
	}

	@Transactional
	public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileName, byte[] contents, String special) {
		// Passing a null rename makes the next overload generate a UUID-based stored name.
		return this.fileUpload(subsystem, creator, effective, null, fileName, contents, special);
	}

	@Transactional
	public OrdinaryFileVo fileUpload(String subSystem, String creator, Integer effective, String fileRename, String fileName, byte[] contents, String special) {
		// Content must be non-empty, and a blank subsystem falls back to "default". After
		// validatePrefix, the extension is known to be non-blank, so prefix is set. For example,
		// "Photo.JPG" gives prefix "jpg" and a stored name "<uuid>.jpg".
		Validate.notBlank(creator, "文件的提交人必须传入，请检查!!");
		if (contents == null || contents.length == 0) {
			throw new IllegalArgumentException("错误的base64编码文件内容!!");
		}
		// 文件名
		Validate.notBlank(fileName, "错误的文件名数量信息!!");
		if (StringUtils.isBlank(subSystem)) {
			subSystem = "default";
		}
		this.validatePrefix(fileName);
		int prefixIndex = fileName.lastIndexOf('.');
		String prefix = null;
		if (prefixIndex != -1) {
			prefix = fileName.substring(prefixIndex + 1);
			prefix = prefix.toLowerCase();
		}
		// A caller-supplied rename is kept exactly as given, without adding the extension.
		if (StringUtils.isBlank(fileRename)) {
			//头部名字
			String renameImage = UUID.randomUUID().toString();
			fileRename = StringUtils.join(new String[]{renameImage, ".", prefix});
		}
		// The storage folder is derived from the subsystem and the original file name. Together
		// with the stored name, it forms the cache and lookup key used throughout this class.
		String relativePath = fileRelativeTemplate.generatRelativePath(subSystem, fileName);
		OrdinaryFileEntity result = this.fileUpload(relativePath, fileName, fileRename, prefix, effective, creator, contents, special);
		return this.nebulaToolkitService.copyObjectByWhiteList(result, OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
	}

	private void validatePrefix(String originalFilename) {
		// Takes the text after the last dot and lowercases it, so "a.tar.GZ" is checked as "gz".
		// Names without a dot, or ending in a dot, are rejected. A null name throws
		// NullPointerException at lastIndexOf. White-list entries are compared ignoring case.
		int prefixIndex = originalFilename.lastIndexOf('.');
		Validate.isTrue(prefixIndex != -1, "当前上传的文件（%s）必须携带文件后缀，请检查!!", originalFilename);
		String prefix = originalFilename.substring(prefixIndex + 1);
		prefix = prefix.toLowerCase();
		if (StringUtils.isBlank(prefix) || !(StringUtils.equals(prefix, "png") || StringUtils.equals(prefix, "gif") || StringUtils.equals(prefix, "jpg") || StringUtils.equals(prefix, "jpeg") || StringUtils.equals(prefix, "bmp") || StringUtils.equalsAnyIgnoreCase(prefix, venusProperties.getWhitePrefixs()))) {
			throw new IllegalArgumentException("只有位图文件(bmp/jpg/png/gif/white prefixs)和在扩展名白名单设定中的文件，才能进行上传管理!");
		}
	}

	/**
	 * 文件上传，并且对所有的文件进行保存
	 *
	 * @param relativePath     文件相对路径
	 * @param originalFilename 文件的源始名字
	 * @param fileRename       文件的新的名字
	 * @param prefix           文件的前缀
	 * @param effective        文件的有效期
	 * @param creator          文件的提交人
	 * @param fileContext      文件的内容
	 * @param special          文件的特殊组成
	 * @return 保存后的文件对象信息
	 */
	private OrdinaryFileEntity fileUpload(String relativePath, String originalFilename, String fileRename, String prefix, Integer effective, String creator, byte[] fileContext, String special) {
		// The tenant code is read once and used for both the row and the async handler. An
		// explicit effective value must be positive; for example, 7 sets expiry to now plus 7
		// days. A null value uses the configured default number of days.
		String tenantCode = TenantUtils.getTenantCode();
		//获得文件有效日期
		Date effectiveDate = null;
		Calendar calendar = Calendar.getInstance();
		if (effective != null) {
			Validate.isTrue(effective > 0, "错误的有效期时长（单位“天”）, 请检查!!");
			calendar.add(Calendar.DATE, effective);
			effectiveDate = calendar.getTime();
		} else {
			calendar.add(Calendar.DATE, venusProperties.getEffective());
			effectiveDate = calendar.getTime();
		}

		// The size first records the raw byte count. It is overwritten below when image processing
		// changes the bytes.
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

		//将文件信息保存到数据库中去
		ordinaryFileRepository.save(result);
		// Flushing forces the insert before any processing or storage work, so constraint failures
		// surface before the bytes are written anywhere.
		ordinaryFileRepository.flush();

		//针对图片按special要求进行处理
		if (StringUtils.isNotBlank(special) && StringUtils.equalsAnyIgnoreCase(prefix, "jpeg", "jpg", "gif", "bmp", "png")) {
			// Runs only when special is non-blank and the extension is one of the five image
			// types. White-listed non-image files are stored unchanged. Processing errors are
			// logged and rethrown as IllegalArgumentException.
			try {
				//图片处理，更新文件byte[]内容
				fileContext = super.fileContentsQuery(fileContext, special, prefix);
				result.setFileSize((long) fileContext.length);
			} catch (IOException | RuntimeException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		// In async mode the bytes are cached under "relativePath/fileRename" before the handler is
		// submitted. This lets findContentByFilePathAndFileRename serve the content while the
		// handler runs. Cache entries expire 20 minutes after writing, and the cache holds at most
		// 1,000,000 entries.
		if (!venusProperties.getAsync()) {//同步方式进行文件上传处理
			venusFileEventListener.onSaveFile(relativePath, originalFilename, fileRename, fileContext);
		} else {//异步方式进行文件上传处理
			//获得当前处理对象
			FileAsyncHandler currentFileAsyncHandler = this.applicationContext.getBean(FileAsyncHandler.class, tenantCode, relativePath, originalFilename, fileRename, fileContext);
			//放到内存中去，如果内存中有数据，则直接拿内存中的数据
			String key = StringUtils.join(new String[]{relativePath, "/", fileRename});
			//放到缓存中去
			cacheMapping.put(key, fileContext);
			//进行任务提交处理
			this.nebulaToolkitService.async(currentFileAsyncHandler);
		}
		// The returned entity carries the processed size, and the caller converts it to a VO.
		return result;
	}

	@Override
	public OrdinaryFileVo findById(String id) {
		// A blank id returns null without a query. The lookup is by id only, with no tenant
		// filter.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		OrdinaryFileEntity ordinaryFileEntity = this.ordinaryFileRepository.findById(id).orElse(null);
		if (null == ordinaryFileEntity) {
			return null;
		} else {
			return nebulaToolkitService.copyObjectByWhiteList(ordinaryFileEntity,
					OrdinaryFileVo.class,
					LinkedHashSet.class,
					ArrayList.class
			);
		}
	}

	@Override
	public List<OrdinaryFileVo> findByIds(List<String> ids) {
		// An empty input or empty result returns a new empty list. Otherwise the copied collection
		// is cast to a List.
		if (CollectionUtils.isEmpty(ids)) {
			return Lists.newArrayList();
		}
		List<OrdinaryFileEntity> ordinaryFileEntities = this.ordinaryFileRepository.findAllById(ids);
		if (CollectionUtils.isEmpty(ordinaryFileEntities)) {
			return Lists.newArrayList();
		} else {
			return  (List<OrdinaryFileVo>) nebulaToolkitService
					.copyCollectionByWhiteList(ordinaryFileEntities,OrdinaryFileEntity.class,OrdinaryFileVo.class,LinkedHashSet.class, ArrayList.class);
		}
	}


	@Override
	public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
		// A null date returns an empty list. Which rows match the date is decided by the
		// repository query, restricted to the current tenant.
		if (currentDate == null) {
			return Collections.emptyList();
		}
		List<OrdinaryFileEntity> files = this.ordinaryFileRepository.findByEffectiveDateAndTenantCode(currentDate, TenantUtils.getTenantCode());
		Collection<OrdinaryFileVo> collection = nebulaToolkitService.copyCollectionByWhiteList(files,OrdinaryFileEntity.class,
						OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
		return new ArrayList<>(collection);
	}

	@Override
	public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
		// An empty but non-null relativeLocal is allowed and is looked up as given. A blank file
		// name returns null.
		if (relativeLocal == null || StringUtils.isBlank(fileName)) {
			return null;
		}
		OrdinaryFileEntity ordinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName, relativeLocal, TenantUtils.getTenantCode());
		if (null == ordinaryFile) {
			return null;
		}
		return nebulaToolkitService.copyObjectByWhiteList(ordinaryFile,
				OrdinaryFileVo.class, LinkedHashSet.class, ArrayList.class);
	}

	@Override
	public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
		// The path is validated before any cache or listener access. On a cache miss, the loader
		// stores an empty array under the key. The length check below treats that as a miss, so
		// the listener supplies the content. An ExecutionException is logged and also falls
		// through to the listener.
		this.validateLocation(relativePath, fileRename);
		String key = StringUtils.join(new String[]{relativePath, "/", fileRename});
		byte[] cacheBytes = null;
		try {
			cacheBytes = cacheMapping.get(key, new Callable<byte[]>() {
				@Override
				public byte[] call() throws Exception {
					return new byte[]{};
				}
			});
		} catch (ExecutionException e) {
			LOGGER.error(e.getMessage(), e);
		}
		if (cacheBytes != null && cacheBytes.length > 0) {
			return cacheBytes;
		}
		return venusFileEventListener.onReadFileContent(relativePath, fileRename);
	}

	@Transactional
	@Override
	public void updateByEffective(String[] fileReNames) {
		// A null or empty array is a no-op. Every matched file gets the same new expiry, now plus
		// the configured default days, whatever its previous period was.
		if (fileReNames == null || fileReNames.length == 0) {
			return;
		}
		//获得文件有效日期
		Date effectiveDate = null;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, venusProperties.getEffective());
		effectiveDate = calendar.getTime();

		//更新文件的有效期
		for (int index = 0; index < fileReNames.length; index++) {
			//获取文件的完整名字
			String fileReNameItem = fileReNames[index];
			//找到最后一个"/"的位置，拆分出相对路径和文件名
			int targetIndex = fileReNameItem.lastIndexOf('/');
			// Each entry is split at its last '/'. For example, "img/a/b.png" gives relativeLocal
			// "img/a" and name "b.png". An entry without '/' makes substring(0, -1) throw
			// StringIndexOutOfBoundsException. Unknown entries are skipped.
			String fileReName = fileReNameItem.substring(targetIndex + 1);
			String relativeLocal = fileReNameItem.substring(0, targetIndex);
			//根据指定名称查询数据
			OrdinaryFileEntity currentOrdinaryFile = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileReName, relativeLocal, TenantUtils.getTenantCode());
			if (currentOrdinaryFile != null) {
				//更新有效期
				currentOrdinaryFile.setEffectiveDate(effectiveDate);
				currentOrdinaryFile.setTenantCode(TenantUtils.getTenantCode());
				this.ordinaryFileRepository.save(currentOrdinaryFile);
			}
		}
	}

	@Transactional
	@Override
	public void deleteFiles(String[] fileIds) {
		// Requires at least one id. Unknown ids are skipped. For each found file, stored content
		// is deleted through the listener and the cache entry is invalidated before the row is
		// removed.
		Validate.notNull(fileIds, "至少传入一个文件的数据库编号信息!!");
		Validate.isTrue(fileIds.length > 0, "至少传入一个文件的数据库编号信息!!");
		for (int index = 0; index < fileIds.length; index++) {
			String fileId = fileIds[index];
			Optional<OrdinaryFileEntity> op = this.ordinaryFileRepository.findById(fileId);
			OrdinaryFileEntity currentOrdinaryFile = op.orElse(null);
			if (currentOrdinaryFile != null) {
				venusFileEventListener.onDeleteFile(currentOrdinaryFile.getRelativeLocal(), currentOrdinaryFile.getOriginalFileName(), currentOrdinaryFile.getFileName());
				cacheMapping.invalidate(StringUtils.join(new String[]{currentOrdinaryFile.getRelativeLocal(), "/", currentOrdinaryFile.getFileName()}));
				this.ordinaryFileRepository.deleteById(fileId);
			}
		}
	}

	@Transactional
	@Override
	public void deleteFile(String filePath, String fileName) {
		// The path is trimmed before lookup and the lookup is tenant-scoped. A missing file makes
		// Validate.notNull throw NullPointerException.
		Validate.notNull(filePath,"文件路径不能为空");
		Validate.notBlank(fileName,"文件名称不能为空");
		//获取文件对象
		OrdinaryFileEntity file = this.ordinaryFileRepository.findByFileNameAndRelativeLocalAndTenantCode(fileName,StringUtils.trim(filePath),TenantUtils.getTenantCode());
		Validate.notNull(file, "删除的文件不存在");
		venusFileEventListener.onDeleteFile(file.getRelativeLocal(), file.getOriginalFileName(), file.getFileName());
		cacheMapping.invalidate(StringUtils.join(new String[]{file.getRelativeLocal(), "/", file.getFileName()}));
		this.ordinaryFileRepository.delete(file);
	}

	@Override
	public File findFileByFilePathAndFileRename(String relativePath, String fileRename) {
		// Goes straight to the listener after path validation. The byte cache is not consulted
		// here, so a file still being written asynchronously may not be found yet.
		this.validateLocation(relativePath, fileRename);
		String key = StringUtils.join(new String[]{relativePath, "/", fileRename});
		return venusFileEventListener.onGetFile(relativePath, fileRename);
	}

	private void validateLocation(String relativePath, String fileRename) {
		// A null path counts as empty. The path is split on both '/' and '\', and any ".." segment
		// is rejected, so "a/../b" fails while "a/..b" passes. The file name must contain no
		// separator and must not equal "..".
		for (String segment : StringUtils.split(StringUtils.defaultString(relativePath), "/\\")) {
			Validate.isTrue(!"..".equals(segment), "错误的文件路径信息，请检查!!");
		}
		Validate.isTrue(!StringUtils.containsAny(fileRename, '/', '\\') && !"..".equals(fileRename), "错误的文件名信息，请检查!!");
	}
}
