/*
 * Implements FileHandleService by calling the remote file service through FileHandleServiceFeign.
 * Most methods validate their arguments, make one Feign call and read the returned ResponseModel.
 * A true success flag leads to the data being rebuilt as a fastjson tree and mapped to
 * OrdinaryFileVo through the AbstractJsonAnalysis helpers. A false or null flag becomes an
 * IllegalArgumentException carrying the remote error message. The multipart upload, local File
 * lookup, lookup by file name and location, batch deletion and date query throw
 * UnsupportedOperationException. @Primary makes Spring pick this bean when several
 * FileHandleService beans match an injection by type.
 */
package com.torvevio.nebula.venus.client.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.FileHandleServiceFeign;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * venus文件处理服务的远程调用实现
 *
 */
@Primary
@Component("fileHandleServiceRemote")
public class FileHandleServiceRemoteImpl extends AbstractJsonAnalysis implements FileHandleService {

  @Autowired
  private FileHandleServiceFeign fileHandleServiceFeign;

  /**
   * Sends a single file as a one-element batch: the bytes are Base64-encoded and placed, together
   * with the name, into parallel one-element arrays, and the first entry of the returned list is
   * the result.
   */
  @Override
  public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileName, byte[] contents, String special) {
    Validate.notBlank(subsystem, "\u5b50\u7cfb\u7edfsubsystem\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(creator, "\u521b\u5efa\u8005creator\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(fileName, "\u539f\u59cb\u6587\u4ef6\u540dfileName\u5fc5\u987b\u4f20\u5165");
    Validate.isTrue(contents != null && contents.length > 0, "\u6587\u4ef6\u5185\u5bb9\u5fc5\u987b\u4f20\u5165");
    //Base64编码文件内容
    String base64Content = Base64Utils.encodeToString(contents);

    Base64UploadDto base64UploadDto = new Base64UploadDto();
    base64UploadDto.setBase64Contents(new String[] {base64Content});
    base64UploadDto.setFileNanmes(new String[] {fileName});
    base64UploadDto.setCreator(creator);
    base64UploadDto.setEffective(effective);

    ResponseModel responseModel = fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto, special);
    Boolean success = responseModel.getSuccess();
    // A null success flag counts as failure, so the method either returns or throws
    // IllegalArgumentException with the remote error message.
    if (success != null && success) {
      Object data = responseModel.getData();
      // A successful call with null or blank data returns null rather than throwing.
      if (data == null || StringUtils.isBlank(data.toString())) {
        return null;
      }
      // JSON.toJSON rebuilds the decoded response object as a fastjson tree; the cast expects a
      // JSON value, and analysisDatas only maps a JSONArray.
      JSON jsonData = (JSON)JSON.toJSON(data);
      return  Lists.newArrayList(analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class)).get(0);
    }
    throw new IllegalArgumentException(responseModel.getErrorMsg());
  }

  /**
   * Builds the same one-file request as the overload above, with fileName as the name sent in the
   * DTO, and returns the first file of the response.
   */
  @Override
  public OrdinaryFileVo fileUpload(String subsystem, String creator, Integer effective, String fileRename, String fileName, byte[] contents, String special) {
    Validate.notBlank(subsystem, "\u5b50\u7cfb\u7edfsubsystem\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(creator, "\u521b\u5efa\u8005creator\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(fileName, "\u91cd\u547d\u540d\u540e\u7684\u6587\u4ef6\u540dfileRename\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(fileName, "\u539f\u59cb\u6587\u4ef6\u540dfileName\u5fc5\u987b\u4f20\u5165");
    Validate.isTrue(contents != null && contents.length > 0, "\u6587\u4ef6\u5185\u5bb9\u5fc5\u987b\u4f20\u5165");
    //Base64编码文件内容
    String base64Content = Base64Utils.encodeToString(contents);

    Base64UploadDto base64UploadDto = new Base64UploadDto();
    base64UploadDto.setBase64Contents(new String[] {base64Content});
    base64UploadDto.setFileNanmes(new String[] {fileName});
    base64UploadDto.setCreator(creator);
    base64UploadDto.setEffective(effective);

    ResponseModel responseModel = fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto, special);
    Boolean success = responseModel.getSuccess();
    if (success != null && success) {
      Object data = responseModel.getData();
      if (data == null || StringUtils.isBlank(data.toString())) {
        return null;
      }
      JSON jsonData = (JSON)JSON.toJSON(data);
      return  Lists.newArrayList(analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class)).get(0);
    }
    throw new IllegalArgumentException(responseModel.getErrorMsg());
  }

  /**
   * Forwards a caller-built batch unchanged after checking subsystem and the DTO's creator, and
   * returns every file the remote side reports; a successful call with blank data returns null.
   */
  @Override
  public List<OrdinaryFileVo> fileUpload(String subsystem, Base64UploadDto base64UploadDto, String special) {
    Validate.notBlank(subsystem, "\u5b50\u7cfb\u7edfsubsystem\u5fc5\u987b\u4f20\u5165");
    Validate.notBlank(base64UploadDto.getCreator(), "\u521b\u5efa\u8005creator\u5fc5\u987b\u4f20\u5165");
    ResponseModel responseModel = fileHandleServiceFeign.fileUpload(subsystem, base64UploadDto, special);
    Object data = responseModel.getData();
    Boolean success = responseModel.getSuccess();
    if(success != null && success) {
      if(data == null || StringUtils.isBlank(data.toString())) {
        return null;
      }
      JSON jsonData = (JSON)JSON.toJSON(data);
      return Lists.newArrayList(analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class));
    }
    throw new IllegalArgumentException(responseModel.getErrorMsg());
  }

  @Override
  public List<OrdinaryFileVo> fileUpload(String subsystem, String creator, Integer effective, MultipartFile[] files, String special) {
    // Multipart files are not converted for the remote call, so callers must use a local
    // implementation.
    throw new UnsupportedOperationException("\u8fdc\u7a0b\u8c03\u7528FileHandleService\u4e0d\u652f\u6301fileUpload\u65b9\u6cd5\uff0c\u8bf7\u6539\u7528\u672c\u5730\u5b9e\u73b0");
  }

  @Override
  public OrdinaryFileVo findById(String id) {
    // A blank id returns null without a remote call.
    if (StringUtils.isBlank(id)) {
      return null;
    }
    ResponseModel responseModel = fileHandleServiceFeign.findById(id);
    Boolean success = responseModel.getSuccess();
    if (success != null && success) {
      Object data = responseModel.getData();
      if (data == null || StringUtils.isBlank(data.toString())) {
        return null;
      }
      // Here the data is expected to be a single object, so it is cast to JSONObject and mapped
      // directly.
      JSONObject jsonData = (JSONObject)JSON.toJSON(data);
      return  analysisData(jsonData, OrdinaryFileVo.class);
    }
    throw new IllegalArgumentException(responseModel.getErrorMsg());
  }

  @Override
  public List<OrdinaryFileVo> findByIds(List<String> ids) {
    // An empty or null id list returns a new empty list without a remote call, and blank data on
    // success also gives an empty list, unlike the upload methods, which return null.
    if (CollectionUtils.isEmpty(ids)) {
      return Lists.newArrayList();
    }
    ResponseModel responseModel = fileHandleServiceFeign.findByIds(ids);
    Boolean success = responseModel.getSuccess();
    if (success != null && success) {
      Object data = responseModel.getData();
      if (data == null || StringUtils.isBlank(data.toString())) {
        return Lists.newArrayList();
      }
      JSON jsonData = (JSON)JSON.toJSON(data);
      return Lists.newArrayList(analysisDatas(jsonData, Lists.newArrayList(), OrdinaryFileVo.class));
    }
    throw new IllegalArgumentException(responseModel.getErrorMsg());
  }

  @Override
  public File findFileByFilePathAndFileRename(String relativePath, String fileRename) {
    throw new UnsupportedOperationException("\u8fdc\u7a0b\u8c03\u7528FileHandleService\u4e0d\u652f\u6301findFileByFilePathAndFileRename\u65b9\u6cd5\uff0c\u8bf7\u6539\u7528\u672c\u5730\u5b9e\u73b0");
  }

  @Override
  public byte[] findContentByFilePathAndFileRename(String relativePath, String fileRename) {
    // The bytes from the Feign client are returned as they are, with no ResponseModel check.
    return fileHandleServiceFeign.findContentByFilePathAndFileRename(relativePath, fileRename);
  }

  @Override
  public OrdinaryFileVo findByFileNameAndRelativeLocal(String fileName, String relativeLocal) {
    throw new UnsupportedOperationException("\u8fdc\u7a0b\u8c03\u7528FileHandleService\u4e0d\u652f\u6301findByFileNameAndRelativeLocal\u65b9\u6cd5\uff0c\u8bf7\u6539\u7528\u672c\u5730\u5b9e\u73b0");
  }

  @Override
  public void updateByEffective(String[] fileReNames) {
    ResponseModel responseModel = fileHandleServiceFeign.updateByEffective(fileReNames);
    // Boolean.TRUE.equals treats a null success flag as failure.
    if (!Boolean.TRUE.equals(responseModel.getSuccess())) {
      throw new IllegalArgumentException(responseModel.getErrorMsg());
    }
  }

  @Override
  public void deleteFile(String relativePath, String fileName) {
    ResponseModel responseModel = fileHandleServiceFeign.deleteFile(relativePath, fileName);
    if (!Boolean.TRUE.equals(responseModel.getSuccess())) {
      throw new IllegalArgumentException(responseModel.getErrorMsg());
    }
  }

  @Override
  public void deleteFile(String fileId) {
    // Wraps the id in a one-element list and delegates to the list overload, which throws
    // UnsupportedOperationException in this implementation.
    this.deleteFile(Lists.newArrayList(fileId));
  }

  @Override
  public void deleteFile(List<String> fileIds) {
    throw new UnsupportedOperationException("\u8fdc\u7a0b\u8c03\u7528FileHandleService\u4e0d\u652f\u6301deleteFiles\u65b9\u6cd5\uff0c\u8bf7\u6539\u7528\u672c\u5730\u5b9e\u73b0");
  }

  @Override
  public List<OrdinaryFileVo> findByEffectiveDate(Date currentDate) {
    throw new UnsupportedOperationException("\u8fdc\u7a0b\u8c03\u7528FileHandleService\u4e0d\u652f\u6301findByEffectiveDate\u65b9\u6cd5\uff0c\u8bf7\u6539\u7528\u672c\u5730\u5b9e\u73b0");
  }
}
