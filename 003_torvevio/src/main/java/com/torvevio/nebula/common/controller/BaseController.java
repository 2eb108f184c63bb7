/*
 * Wraps controller results in a ResponseModel carrying a timestamp and a response code: E0 on
 * success, E501 on failure. It also trims entity graphs by property path before they are returned,
 * and streams bytes, video, downloads and JSON straight to the servlet response. Every builder
 * first calls splitProperties, which separates plain paths from entries containing "..". The W
 * builders keep only the listed reference fields: filterPropertyW nulls the others in place
 * through getters and setters, or, when enableCglibCopy is true,
 * NebulaToolkitService.copyObjectByWhiteList copies each object. The B builders do the reverse:
 * filterPropertyB walks each dotted path by direct field reflection and nulls the field it ends
 * on.
 */
package com.torvevio.nebula.common.controller;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.JsonUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.util.CollectionUtils;

import springfox.documentation.annotations.ApiIgnore;

@ApiIgnore
public class BaseController {

	/**
	 * 日志记录器
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseController.class);

	/**
	 * Used only on the copy path of the W builders, when enableCglibCopy is true.
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	
	/**
	 * Defaults to false, which selects the in-place filterPropertyW path. When true, the W
	 * builders return copies and leave the caller's objects untouched.
	 */
	@Value("${nebula.http.enableCglibCopy:false}")
	private Boolean enableCglibCopy;

	/**
	 * 构造一个异常的控制层返回值对象
	 * 
	 * @param exception
	 * @return
	 */
	protected ResponseModel buildHttpResultForException(Throwable exception) {
		LOGGER.error("系统错误", exception);
		// The exception is logged before it is wrapped, and the response carries no data.
		return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, exception);
	}

	/**
	 * 构造一个正常执行的返回体
	 * 
	 * @return
	 */
	protected ResponseModel buildHttpResult() {
		return new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
	}

	/**
	 * 构造一个正常执行的返回体，并将执行的返回结果返回
	 * 
	 * @param data
	 *            返回结果
	 * @return
	 */
	protected ResponseModel buildHttpResult(Object data) {
		return new ResponseModel(new Date().getTime(), data, ResponseCode.E0, null);
	}

	/**
	 * 针对{@link Page}对象的输出节点进行控制
	 * 
	 * @param page
	 * @param properties
	 * @return
	 */
	protected <T> ResponseModel buildHttpResultW(Page<T> page, String... properties) {
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
		// A null page or a page with no content is returned as the data without any filtering.
		if (page == null || CollectionUtils.isEmpty(page.getContent())) {
			result.setData(page);
			return result;
		}

		String[][] splitProperties = splitProperties(properties);
		String[] currentProperties = splitProperties[0];
		String[] wildcards = splitProperties[1];

		// In-place path: each entity of the page is mutated, and the same page object is returned
		// as the data.
		if (!enableCglibCopy) {
			try {
				for (T item : page) {
					filterPropertyW(item, item.getClass(), new LinkedList<>(), wildcards, currentProperties);
				}
				result.setData(page);
			} catch (Exception e) {
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		} else {
			// Copy path: the result is a new PageImpl built from the copied content, keeping the
			// original pageable and total element count.
			List<T> contents = page.getContent();
			int size = contents.size();
			List<T> targetContent = new ArrayList<>(size);
			try {
				for (int index = 0; index < size; index++) {
					T source = contents.get(index), target = null;
					Class<?> objectClass = source.getClass();
					// Elements whose class counts as a base type, such as String or Integer, are
					// added as they are, without copying.
					if (this.baseForProperty(objectClass)) {
						target = source;
					} else {
						// The unsplit properties array is passed here, so entries containing ".."
						// reach the copy service unchanged.
						target = nebulaToolkitService.copyObjectByWhiteList(source, (Class<T>) source.getClass(), HashSet.class,
								ArrayList.class, properties);
					}
					targetContent.add(target);
				}
				Page<T> targetPage = new PageImpl<T>(targetContent, page.getPageable(), page.getTotalElements());
				result.setData(targetPage);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		}
		return result;
	}

	/**
	 * 将属性列表拆分为当前属性列表和跳链（以“..”标识）属性列表
	 * 
	 * @param properties
	 * @return
	 */
	private String[][] splitProperties(String[] properties) {
		String[] wildcards = null;
		String[] currentProperties = null;
		// Example: {"name", "org.users", "..parent"} gives current {"name", "org.users"} and
		// wildcards {"parent"}. Any entry containing ".." anywhere loses its first two characters.
		// With null or empty input, the current properties stay null or empty and the wildcards
		// stay null.
		if (properties != null && properties.length > 0) {
			List<String> wildcardsList = new ArrayList<>();
			Arrays.asList(properties).stream().filter(item -> StringUtils.indexOf(item, "..") != -1)
					.forEach(item -> wildcardsList.add(item.substring(2)));
			wildcards = wildcardsList.toArray(new String[0]);
			currentProperties = Arrays.asList(properties).stream()
					.filter(item -> StringUtils.indexOf(item, "..") == -1).collect(Collectors.toList())
					.toArray(new String[0]);
		} else {
			currentProperties = properties;
		}
		return new String[][] { currentProperties, wildcards };
	}

	/**
	 * 给一个{@link Iterable}对象输出节进行控制
	 * 
	 * @param entities
	 * @param properties
	 * @return
	 */
	protected <T> ResponseModel buildHttpResultW(Iterable<T> entities, String... properties) {
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
		// A null iterable yields a successful response with null data.
		if (entities == null) {
			return result;
		}
		
		String[][] splitProperties = splitProperties(properties);
		String[] currentProperties = splitProperties[0];
		String[] wildcards = splitProperties[1];
		
		if (!enableCglibCopy) {
			try {
				for (T item : entities) {
					filterPropertyW(item, item.getClass(), new LinkedList<>(), wildcards, currentProperties);
				}
				result.setData(entities);
			} catch (Exception e) {
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		} else {
			// The copy path always returns a new LinkedList, whatever concrete Iterable type was
			// passed in.
			LinkedList<T> targetCollection = new LinkedList<>();
			try {
				for(T t : entities) {
					Class<?> tClass = t.getClass();
					if(this.baseForProperty(tClass)) {
						targetCollection.add(t);
					}else {
						targetCollection.add(nebulaToolkitService.copyObjectByWhiteList(t, (Class<T>) t.getClass(), HashSet.class, ArrayList.class, properties));
					}
				}
				result.setData(targetCollection);
			} catch (Exception e) {
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		}
		return result;
	}

	/**
	 * 给一个具体的返回结果，设置返回（正常）
	 * 
	 * @param object
	 * @return
	 */
	protected <T> ResponseModel buildHttpResultW(T object, String... properties) {
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
		// A null object yields a successful response with null data.
		if (object == null) {
			return result;
		}

		String[][] splitProperties = splitProperties(properties);
		String[] currentProperties = splitProperties[0];
		String[] wildcards = splitProperties[1];

		Class<?> objectClass = object.getClass();
		if (!enableCglibCopy) {
			try {
				filterPropertyW(object, objectClass, new LinkedList<>(), wildcards, currentProperties);
				result.setData(object);
			} catch (Exception e) {
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		} else {
			// Base-type objects need no filtering, so they are returned as they are, without
			// calling the copy service.
			if(this.baseForProperty(objectClass)) {
				result.setData(object);
				return result;
			}
			T targetObject = null;
			try {
				targetObject = nebulaToolkitService.copyObjectByWhiteList(object, (Class<T>) objectClass, HashSet.class,
						ArrayList.class, properties);
				result.setData(targetObject);
			} catch (Exception e) {
				result.setErrorMsg(e.getMessage());
				result.setMessage(e.getMessage());
				result.setResponseCode(ResponseCode.E501);
				result.setSuccess(false);
			}
		}

		return result;
	}

	/**
	 * 为response对象，根据其类型添加对应的http Content-Type头标识，输出文件
	 *
	 * @param response
	 * @param httpType 1 为图片类型 2为音频类型 3为视频类型 4 为pdf类型
	 * @param result
	 */
	protected void writeResponseFile(HttpServletResponse response, int httpType, byte[] result) {
		// Only type 1 (image) sets a one-month max-age and an explicit content length. Any other
		// value outside 1 to 4 throws before anything is written to the body.
		if (httpType == 1) {
			response.setContentType("image/jpeg;charset=utf-8");
			// 缓存一个月
			response.setHeader("cache-control", "max-age=2628000");
			response.setContentLengthLong(result.length);
		} else if (httpType == 2) {
			response.setContentType("audio/mp3;charset=utf-8");
		} else if (httpType == 3) {
			response.setContentType("video/mpeg4;charset=utf-8");
		} else if (httpType == 4) {
			response.setContentType("application/pdf");
			// The inline file name is the current epoch milliseconds, for example
			// 1700000000000.pdf.
			response.setHeader("Content-Disposition", "inline; filename=" + System.currentTimeMillis() + ".pdf");
		} else {
			throw new IllegalArgumentException("未知文件类型");
		}
		OutputStream out = null;
		try {
			// The stream is written but not closed or flushed here; the servlet container finishes
			// the response.
			out = response.getOutputStream();
			out.write(result);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/**
	 * 为response对象，根据其类型添加对应的http Content-Type头标识，输出视频资源文件
	 * 
	 * @param response
	 * @param request
	 * @param file 上传视频文件地址
	 */
	protected void writeResponseVideoFile(HttpServletResponse response,HttpServletRequest request, File file) {
		// Clears any status, headers and buffered body set earlier, so only the headers below
		// reach the client.
		response.reset();
		String name = file.getName();
		String rangeString = request.getHeader("Range");
		LOGGER.info("getVideo获取视频资源:{},读取文件字节:{}",name,rangeString);
		try (OutputStream outputStream = response.getOutputStream();
		){
			if(file.exists()) {
				try (RandomAccessFile targetFile = new RandomAccessFile(file, "r")) {
					long fileLength = targetFile.length();
					if (rangeString != null) {
						// Only the start offset, or a suffix length, is parsed. For a 5000-byte file and "Range:
						// bytes=1000-", this sends Content-Length 4000 and Content-Range "bytes
						// 1000-4999/5000". It always serves up to the last byte.
						String rangeStart = rangeString.substring(rangeString.indexOf("=") + 1, rangeString.indexOf("-")).trim();
						// For the suffix form, "bytes=-500" on a 5000-byte file gives offset 4500.
						// A suffix longer than the file is clamped to offset 0.
						long range = rangeStart.isEmpty()
								? Math.max(0, fileLength - Long.parseLong(rangeString.substring(rangeString.indexOf("-") + 1).trim()))
								: Long.parseLong(rangeStart);
						if (range >= fileLength) {
							response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
							response.setHeader("Content-Range", "bytes */" + fileLength);
							return;
						}
						response.setHeader("Content-Type", "video/mov");
						response.setHeader("Content-Length", String.valueOf(fileLength - range));
						response.setHeader("Content-Range", "bytes " + range + "-" + (fileLength - 1) + "/" + fileLength);
						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
						targetFile.seek(range);
					} else {
						// Without a Range header, the whole file is sent as an attachment with its
						// full length.
						response.setHeader("Content-Disposition", "attachment; filename=" + name);
						response.setHeader("Content-Length", String.valueOf(fileLength));
						response.setHeader("Content-Type", "application/octet-stream");
					}
					// The file is copied in 300 KB chunks from the current position, which is the
					// seek offset in the range case.
					byte[] cache = new byte[1024 * 300];
					int flag;
					while ((flag = targetFile.read(cache)) != -1) {
						outputStream.write(cache, 0, flag);
					}
				}
			}else {
				// A missing file produces a plain-text message under a JSON content type; no error
				// status is set here.
				String message="file:" + name + " not exists";
				response.setHeader("Content-Type","application/json");
				outputStream.write(message.getBytes(StandardCharsets.UTF_8));
			}
			outputStream.flush();
		} catch (FileNotFoundException ex) {
			// Both I/O failures are logged and rethrown unchecked, so callers need no checked
			// exception handling.
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage(), ex);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}


	/**
	 * 为response对象，根据其类型添加对应的http Content-Type头标识，输出文件
	 * 
	 * @param response
	 * @param result
	 * @param fileName
	 *            提供给下载对象的文件名
	 */
	protected void writeResponseFile(HttpServletRequest request, HttpServletResponse response, byte[] result,
			String fileName) {
		String currentFileName;
		try {
			// A blank name becomes "temp". Otherwise the name is percent-encoded here, before
			// encodeFileName applies its own browser-specific handling.
			if (StringUtils.isBlank(fileName)) {
				currentFileName = "temp";
			} else {
				currentFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name());
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
			currentFileName = "temp";
		}
		response.setContentType("application/octet-stream;charset=utf-8");
		// addHeader appends, so a Content-Disposition set earlier stays alongside this one.
		response.addHeader("Content-Disposition", "attachment;fileName=" + encodeFileName(request, currentFileName));
		try {
			OutputStream out = response.getOutputStream();
			out.write(result);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private String encodeFileName(HttpServletRequest request, String fileName) {
		// With no User-Agent, the name is URL-encoded and returned. The Firefox/Safari test comes
		// before the Chrome test, and Chrome's User-Agent string also contains "Safari", so Chrome
		// requests take the first branch.
		String agent = request.getHeader("User-Agent");
		if (StringUtils.isBlank(agent)) {
			try {
				return URLEncoder.encode(fileName, StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {
				LOGGER.warn(e.getMessage(), e);
			}
		}
		if (agent.contains("Firefox") || agent.contains("Safari")) {
			// Re-reads the UTF-8 bytes as ISO-8859-1. An already percent-encoded name is pure
			// ASCII, so it comes through unchanged.
			fileName = new String(fileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		} else if (agent.contains("Chrome")) {
			try {
				// 谷歌
				fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {
				LOGGER.warn(e.getMessage(), e);
			}
		}
		// Agents that match no branch get the name exactly as passed in.
		return fileName;
	}

	/**
	 * 以流的方式输出{@link ResponseModel}对象
	 *
	 * @param responseModel
	 * @param response
	 */
	protected void printResponseModel(ResponseModel responseModel, HttpServletResponse response) {
		// The JSON is written as UTF-8 bytes, but the content type declares no charset.
		response.setContentType("application/json");
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			out.write(JsonUtils.obj2JsonString(responseModel).getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/**
	 * 针对一个对象，根据给定的属性列表进行过滤输出（过滤掉非指定属性）
	 * 
	 * @param currentObject
	 * @param currentClass
	 * @param parentProperties
	 * @param wildcards
	 * @param properties 属性字段列表
	 */
	private void filterPropertyW(Object currentObject, Class<?> currentClass, LinkedList<String> parentProperties,
			String[] wildcards, String... properties) throws IllegalAccessException, InvocationTargetException {
		// A null parent list is replaced with a fresh one. The recursion shares this list as a
		// stack of path segments, so every addLast below must be paired with its removeLast, or
		// later field paths get a wrong prefix.
		if (parentProperties == null) {
			parentProperties = Lists.newLinkedList();
		}
		if (currentObject == null || this.baseForProperty(currentClass)) {
			return;
		}
		Class<?> superClass;
		// Superclasses are processed first with the same path stack, so inherited fields are
		// filtered under the same dotted names as declared ones.
		if ((superClass = currentClass.getSuperclass()) != null) {
			this.filterPropertyW(currentObject, superClass, parentProperties, wildcards, properties);
		}
		Field[] fields = currentClass.getDeclaredFields();
		if (fields == null || fields.length == 0) {
			return;
		}
		char[] chars;
		for (Field fieldItem : fields) {
			final String currentFieldName = fieldItem.getName();
			Method getMethod = null, setMethod = null;

			Class<?> fieldClass = fieldItem.getType();
			try {
				chars = currentFieldName.toCharArray();
				// Upper-cases an ASCII lowercase first letter by subtracting 32, so "name" looks
				// up getName and setName. A field without a public getter and a setter of its
				// exact type is skipped and left as it is.
				chars[0] -= 32;
				getMethod = currentClass.getMethod("get" + String.valueOf(chars));

				chars = currentFieldName.toCharArray();
				chars[0] -= 32;
				setMethod = currentClass.getMethod("set" + String.valueOf(chars), fieldClass);
			} catch (RuntimeException | NoSuchMethodException e) {
				LOGGER.debug(e.getMessage());
			}

			if (getMethod == null || setMethod == null) {
				continue;
			}

			String currentFieldNames = null;
			if (parentProperties == null || parentProperties.isEmpty()) {
				currentFieldNames = currentFieldName;
			} else {
				String[] fieldNames = parentProperties.toArray(new String[0]);
				// Builds the dotted path of the field. Example: parents [org, users] and field
				// name give "org.users.name", which is matched against the properties.
				currentFieldNames = StringUtils.join(new String[] { StringUtils.join(fieldNames, "."), ".",
						currentFieldName });
			}
			// 基础对象类型的字段不需要特殊处理
			if (this.baseForProperty(fieldItem)) {
				continue;
			}
			// 如果字段类型是集合类，那么特殊处理
			if (Collection.class.isAssignableFrom(fieldClass)) {
				// A collection is nulled unless its full path is listed or equals a wildcard. With
				// no properties at all, every collection is nulled. A null wildcard array matches
				// nothing.
				if (properties == null || properties.length == 0 || !Arrays.asList(properties).contains(currentFieldNames)
						&& !StringUtils.equalsAny(currentFieldNames, wildcards)) {
					setMethod.invoke(currentObject, new Object[] { null });
					continue;
				}
				Object fieldValue = getMethod.invoke(currentObject);
				if (fieldValue == null) {
					continue;
				}
				// A kept collection is descended element by element under the collection's own
				// name. Each element is filtered by its runtime class.
				parentProperties.addLast(currentFieldName);
				Collection<?> collections = (Collection<?>) fieldValue;
				for (Object propertyObject : collections) {
					Class<?> propertyClass = propertyObject.getClass();
					this.filterPropertyW(propertyObject, propertyClass, parentProperties, wildcards, properties);
				}
				parentProperties.removeLast();
			} else if (this.baseForProperty(fieldItem)) {
				continue;
			} else {
				// A reference field that is not listed is nulled. Example: with properties
				// {"org"}, the field org is kept and descended, while org.parent and any unlisted
				// collections are set to null.
				if (!Arrays.asList(properties).contains(currentFieldNames)
						&& !StringUtils.equalsAny(currentFieldNames, wildcards)) {
					setMethod.invoke(currentObject, new Object[] { null });
					continue;
				}
				// 如果字段类型不是集合以及基础对象类，那么就按照普通对象处理
				if (properties == null || properties.length == 0) {
					setMethod.invoke(currentObject, new Object[] { null });
				} else {
					Object currentFieldValue = getMethod.invoke(currentObject);
					if (currentFieldValue == null) {
						continue;
					}
					// A listed non-null object is filtered recursively with its name pushed onto
					// the path.
					parentProperties.addLast(currentFieldName);
					Class<?> fieldValueClass = currentFieldValue.getClass();
					this.filterPropertyW(currentFieldValue, fieldValueClass, parentProperties, wildcards, properties);
					parentProperties.removeLast();
				}
			}
		}
	}

	/**
	 * 判断目标类型是否是基础类，如果是基础类，那么就不应该进行递归操作
	 * 
	 * @param fieldItemClass
	 * @return true 如果是基础类，那么返回true，否则返回false
	 */
	private boolean baseForProperty(Class<?> fieldItemClass) {
		// Counts as a leaf type: primitives, their wrappers, fastjson JSON subclasses, and any
		// class under java., javax., org.springframework. or org.apache. that is not Iterable. So
		// String, Date and BigDecimal end the recursion, while List and Set are traversed.
		if (fieldItemClass.isPrimitive()) {
			return true;
		}
		if (fieldItemClass == byte.class || fieldItemClass == short.class || fieldItemClass == int.class
				|| fieldItemClass == long.class || fieldItemClass == float.class || fieldItemClass == double.class
				|| fieldItemClass == char.class || fieldItemClass == boolean.class) {
			return true;
		}
		if (fieldItemClass == Byte.class || fieldItemClass == Short.class || fieldItemClass == Integer.class
				|| fieldItemClass == Long.class || fieldItemClass == Float.class || fieldItemClass == Double.class
				|| fieldItemClass == Character.class || fieldItemClass == Boolean.class) {
			return true;
		}
		String fieldTypeName = fieldItemClass.getName();
		if (StringUtils.startsWith(fieldTypeName, "java.") || StringUtils.startsWith(fieldTypeName, "javax.")
				|| StringUtils.startsWith(fieldTypeName, "org.springframework.")
				|| StringUtils.startsWith(fieldTypeName, "org.apache.")) {
			if (!Iterable.class.isAssignableFrom(fieldItemClass)) {
				return true;
			}
		}
		if (JSON.class.isAssignableFrom(fieldItemClass)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断目标类型是否是基础类，如果是基础类，那么就不应该进行递归操作
	 * 
	 * @param fieldItem
	 * @return
	 */
	private boolean baseForProperty(Field fieldItem) {
		return this.baseForProperty(fieldItem.getType());
	}

	/**
	 * 针对一个对象，根据给定的属性列表进行过滤输出（过滤掉非指定属性）
	 * 
	 * @param entities
	 * @param properties
	 * @return
	 */
	protected <T> ResponseModel buildHttpResultB(Iterable<T> entities, String... properties) {
		// Here the properties name fields to clear, not fields to keep. The entities are set as
		// data even after a failure, with code E501 and the error message.
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
		if (entities == null) {
			return result;
		}

		try {
			for (T item : entities) {
				this.filterPropertiesB(item, properties);
			}
		} catch (Exception e) {
			result.setErrorMsg(e.getMessage());
			result.setMessage(e.getMessage());
			result.setResponseCode(ResponseCode.E501);
			result.setSuccess(false);
		}
		result.setData(entities);
		return result;
	}

	/**
	 * 给一个具体的返回结果，设置返回（正常）
	 * 
	 * @param object
	 * @return
	 */
	protected <T> ResponseModel buildHttpResultB(T object, String... properties) {
		// Data is set to the object even when filtering failed; the failure shows only in the code
		// and message.
		ResponseModel result = new ResponseModel(new Date().getTime(), null, ResponseCode.E0, null);
		if (object == null) {
			return result;
		}

		try {
			this.filterPropertiesB(object, properties);
		} catch (Exception e) {
			result.setErrorMsg(e.getMessage());
			result.setMessage(e.getMessage());
			result.setResponseCode(ResponseCode.E501);
			result.setSuccess(false);
		}
		result.setData(object);
		return result;
	}

	/**
	 * 针对一个对象，根据给定的属性列表进行过滤输出（过滤掉非指定属性）
	 * 
	 * @param object
	 * @param properties
	 */
	protected <T> void filterPropertiesB(T object, String... properties) {
		if (object == null) {
			return;
		}

		String[][] splitProperties = splitProperties(properties);
		// Null properties become an empty array, so nothing is cleared. The wildcards are
		// consulted only at the last segment of a path, to spare matching fields.
		String[] currentProperties = splitProperties[0] == null ? new String[0] : splitProperties[0];
		String[] wildcards = splitProperties[1];

		LinkedList<Class<?>> stackClasses = new LinkedList<>();
		try {
			// Each path starts again from the root object, with the root class as the only entry
			// on the class stack.
			for (String property : currentProperties) {
				stackClasses.push(object.getClass());
				this.filterPropertyB(property, object, stackClasses, wildcards);
				stackClasses.pop();
			}
		} catch (RuntimeException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
			// Reflection failures are logged and rethrown, so buildHttpResultB reports E501
			// when they occur.
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * 过滤属性
	 * 
	 * @param property
	 * @param currentObject
	 * @param stackClasses
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private void filterPropertyB(final String property, Object currentObject, LinkedList<Class<?>> stackClasses,
			String[] wildcards) throws NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		int nodeIndex;
		// Splits at the first dot. For example, "dept.users.roles" gives the current field "dept"
		// and the remainder "users.roles" for the next level.
		if ((nodeIndex = property.indexOf(".")) != -1) {
			String currentFieldName = property.substring(0, nodeIndex);
			String nextFieldName = property.substring(nodeIndex + 1);

			Field currentField = null;
			// A missing field or a base-type field ends this path silently, without raising an
			// error.
			currentField = this.findField(currentFieldName, currentObject.getClass());
			if (currentField == null) {
				// 字段不存在则不处理
				return;
			} else if (baseForProperty(currentField)) {
				// 是基础字段则不做处理
				return;
			}

			currentField.setAccessible(true);
			Class<?> fieldClass = currentField.getType();
			currentField.setAccessible(true);
			// The field is read directly, bypassing any getter. A null value ends the path.
			Object nextObject = currentField.get(currentObject);
			if (nextObject == null) {
				return;
			}

			Class<?> nextClass = nextObject.getClass();
			// Each call consumes one path segment, so self-referencing types cannot recurse
			// forever.
			if (!Collection.class.isAssignableFrom(nextClass)) {
				// 不是集合对对象进行递归
				stackClasses.push(fieldClass);
				this.filterPropertyB(nextFieldName, nextObject, stackClasses, wildcards);
				stackClasses.pop();
			} else if (Collection.class.isAssignableFrom(nextClass) && !stackClasses.contains(fieldClass)) {
				Collection<?> collections = (Collection<?>) nextObject;
				for (Object propertyObject : collections) {
					Class<?> propertyClass = propertyObject.getClass();
					stackClasses.push(propertyClass);
					this.filterPropertyB(nextFieldName, propertyObject, stackClasses, wildcards);
					stackClasses.pop();
				}
			}
		} else {
			// 最后的节点了，直接将当前节点判断是否需要释放
			String currentFieldName = property;
			Field currentField = null;
			// Final segment: the named field is cleared by direct reflection, unless it is
			// missing, a base type, or equal to a wildcard name. For example, "dept.users" nulls
			// users on the dept object.
			currentField = this.findField(currentFieldName, currentObject.getClass());
			if (currentField == null) {
				// 字段不存在则不处理
				return;
			} else if (baseForProperty(currentField)) {
				// 是基础字段则不做处理
				return;
			} else if (StringUtils.equalsAny(currentFieldName, wildcards)) {
				// 如果在跳链字符列表中，那么也不做处理
				return;
			}

			// 非基础字段，且需要释放，那么现在进行释放
			currentField.setAccessible(true);
			currentField.set(currentObject, null);
		}
	}

	/**
	 * Looks for a declared field of any visibility, climbing through the superclasses. It returns
	 * null once Object has been searched without a match. Lookup exceptions are swallowed and
	 * treated as not found.
	 */
	private Field findField(String currentFieldName, Class<?> targetClass) {
		Field currentField = null;
		try {
			currentField = targetClass.getDeclaredField(currentFieldName);
		} catch (SecurityException | NoSuchFieldException e) {
		}

		if (currentField == null) {
			Class<?> superClass = targetClass.getSuperclass();
			if (superClass != null) {
				return this.findField(currentFieldName, superClass);
			}
		}
		return currentField;
	}

}
