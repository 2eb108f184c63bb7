/*
 * Implements the file service for callers by forwarding uploads, lookups, effective-flag updates
 * and deletions to an injected remote client, then turning its ResponseModel replies into return
 * values or exceptions. Byte uploads are Base64-encoded into a single-entry Base64UploadDto and
 * sent. The reply data is then converted through fastjson and analysisDatas into OrdinaryFileVo
 * objects. Calls that read reply data throw IllegalArgumentException with the remote error message
 * when the success flag is null or false, and return null when the data is absent or blank.
 * Methods with no remote counterpart throw UnsupportedOperationException, and @Primary makes this
 * bean the default FileHandleService.
 */
package com.torvevio.nebula.venus.fegin.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.FileHandleServiceFeign;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.web.multipart.MultipartFile;

@Primary
@Component("fileHandleServiceRemote")
public class FileHandleServiceRemoteImpl extends AbstractJsonAnalysis implements FileHandleService {

	/**
	 * Every remote call in this class goes through this client; it is injected by Spring.
	 */
	@Autowired
	private FileHandleServiceFeign fileHandleServiceFeign;

	/**
	 * Uploads one file given as raw bytes. The validations below throw before any remote call is
	 * made, so bad input never reaches the client.
	 */
	@Override
	public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileName,
			byte[] contents) {
		Validate.notBlank(subsystem, "子系统subsystem必须传入");
		Validate.notBlank(creator, "创建者creator必须传入");
		Validate.notBlank(fileName, "原始文件名fileName必须传入");
		// A null array and an empty array are both rejected here.
		Validate.isTrue(contents != null && contents.length > 0, "文件内容必须传入");

		// Base64 turns every 3 bytes into 4 characters, so a 3-byte file becomes a 4-character
		// string and a 4-byte file becomes 8 characters with padding.
		String base64Content = Base64Utils.encodeToString(contents);

		Base64UploadDto base64UploadDto = new Base64UploadDto();
		// Contents and names are parallel arrays in the DTO, so each is wrapped as a one-element
		// array to send a batch of exactly one file.
		base64UploadDto.setBase64Contents(new String[] { base64Content });
		base64UploadDto.setFileNanmes(new String[] { fileName });
		base64UploadDto.setCreator(creator);
		base64UploadDto.setEffective(effective);

		ResponseModel responseModel = this.fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto);

		Boolean success = responseModel.getSuccess();

		// A missing success flag counts as failure, the same as an explicit false.
		if (success == null || !success.booleanValue()) {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}
		Object data = responseModel.getData();
		// A reply with no data, or data whose text form is blank such as an empty string, yields
		// null instead of an error.
		if (data == null || StringUtils.isBlank(data.toString())) {
			return null;
		}

		// toJSON turns the decoded reply data, for example a list of maps, into fastjson JSONArray
		// or JSONObject form so analysisDatas can check whether it is an array.
		JSON jsonData = (JSON) JSON.toJSON(data);

		// The reply is read as a list of files, and only the first converted entry is returned to
		// match the single-file upload.
		return Lists.newArrayList(this.<OrdinaryFileVo>analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class)).get(0);
	}

	/**
	 * Builds the same single-file request as the overload above and handles the reply the same
	 * way.
	 */
	@Override
	public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileRename, String fileName,
			byte[] contents) {
		Validate.notBlank(subsystem, "子系统subsystem必须传入");
		Validate.notBlank(creator, "创建者creator必须传入");
		Validate.notBlank(fileName, "重命名后的文件名fileRename必须传入");
		Validate.notBlank(fileName, "原始文件名fileName必须传入");
		Validate.isTrue(contents != null && contents.length > 0, "文件内容必须传入");

		String base64Content = Base64Utils.encodeToString(contents);

		Base64UploadDto base64UploadDto = new Base64UploadDto();
		base64UploadDto.setBase64Contents(new String[] { base64Content });
		base64UploadDto.setFileNanmes(new String[] { fileName });
		base64UploadDto.setCreator(creator);
		base64UploadDto.setEffective(effective);

		ResponseModel responseModel = this.fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto);

		Boolean success = responseModel.getSuccess();

		if (success == null || !success.booleanValue()) {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}
		Object data = responseModel.getData();
		if (data == null || StringUtils.isBlank(data.toString())) {
			return null;
		}

		JSON jsonData = (JSON) JSON.toJSON(data);

		return Lists.newArrayList(this.<OrdinaryFileVo>analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class)).get(0);
	}

	/**
	 * Multipart uploads have no remote path here; callers must use a local implementation.
	 */
	@Override
	public List<OrdinaryFileVo> fileUpload(String subsystem, String creator, Integer effective, MultipartFile[] files) {
		throw new UnsupportedOperationException("远程调用FileHandleService不支持fileUpload方法，请改用本地实现");
	}

	/**
	 * Batch upload: the caller fills the DTO's content and name arrays, and only subsystem and
	 * creator are checked locally. The DTO must not be null, since getCreator is called on it
	 * directly.
	 */
	@Override
	public List<OrdinaryFileVo> fileUpload(String subsystem, Base64UploadDto base64UploadDto) {
		Validate.notBlank(subsystem, "子系统subsystem必须传入");
		Validate.notBlank(base64UploadDto.getCreator(), "创建者creator必须传入");

		ResponseModel responseModel = this.fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto);

		Object data = responseModel.getData();
		Boolean success = responseModel.getSuccess();
		// The success flag is checked before the data, so a failed reply throws even when it also
		// carries data.
		if (success != null && success.booleanValue()) {
			if (data == null || StringUtils.isBlank(data.toString())) {
				return null;
			}

			JSON jsonData = (JSON) JSON.toJSON(data);
			// Unlike the single-file overloads, every converted entry is returned, in reply order.
			return Lists.newArrayList(this.<OrdinaryFileVo>analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class));
		} else {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}
	}

	@Override
	public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
		throw new UnsupportedOperationException("远程调用FileHandleService不支持findByEffectiveDate方法，请改用本地实现");
	}

	@Override
	public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
		throw new UnsupportedOperationException("远程调用FileHandleService不支持findByFileNameAndRelativeLocal方法，请改用本地实现");
	}

	/**
	 * A null or blank id returns null at once, without a remote call.
	 */
	@Override
	public OrdinaryFileVo findById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}

		ResponseModel responseModel = this.fileHandleServiceFeign.findById(id);
		Boolean success = responseModel.getSuccess();

		if (success == null || !success.booleanValue()) {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}

		Object data = responseModel.getData();
		if (data == null || StringUtils.isBlank(data.toString())) {
			return null;
		}

		// The cast requires the reply data to be a single object; array-shaped data would raise
		// ClassCastException here.
		JSONObject jsonData = (JSONObject) JSON.toJSON(data);

		return this.<OrdinaryFileVo>analysisData(jsonData, OrdinaryFileVo.class);
	}

	/**
	 * Returns the client's bytes directly; there is no ResponseModel here, so there is no success
	 * check or conversion.
	 */
	@Override
	public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
		return this.fileHandleServiceFeign.findContentByFilePathAndFileRename(relativePath, fileRename);
	}

	@Override
	public void updateByEffective(String[] fileReNames) {
		ResponseModel responseModel = this.fileHandleServiceFeign.updateByEffective(fileReNames);
		// Boolean.TRUE.equals treats a null flag as failure, matching the null-or-false checks in
		// the other methods.
		if (!Boolean.TRUE.equals(responseModel.getSuccess())) {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}
	}

	@Override
	public void deleteFile(String relativePath, String fileName) {
		ResponseModel responseModel = this.fileHandleServiceFeign.deleteFile(relativePath, fileName);
		if (!Boolean.TRUE.equals(responseModel.getSuccess())) {
			throw new IllegalArgumentException(responseModel.getErrorMsg());
		}
	}

	@Override
	public void deleteFiles(String[] fileIds) {
		throw new UnsupportedOperationException("远程调用FileHandleService不支持deleteFiles方法，请改用本地实现");
	}
}
