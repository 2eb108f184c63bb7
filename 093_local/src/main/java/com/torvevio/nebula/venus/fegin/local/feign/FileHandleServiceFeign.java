/*
 * Declares the HTTP client for the remote venus file service. It uploads Base64 content into a
 * subsystem directory, looks files up by id, downloads raw bytes by relative path and renamed file
 * name, marks files permanent by their renamed names, and deletes files. Spring Cloud OpenFeign
 * generates the implementation and turns each call into a request to the mapped path. Every method
 * except the download returns the service's ResponseModel; the download returns the response body
 * as bytes. The calls share no state and need no order.
 */
package com.torvevio.nebula.venus.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.internal.FileHandleServiceFeignImpl;
import com.torvevio.nebula.venus.sdk.dto.Base64UploadDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Both placeholders default to venus, so unless they are overridden, requests go to service venus
 * under the prefix venus, for example venus/v1/venus/files/findById?id=...; the query names differ
 * from the Java names, using relativeLocal and fileName for the download and fileNanme for the
 * array.
 */
@FeignClient(name = "${venus.feign.name:venus}", path = "${venus.feign.path:venus}", fallback = FileHandleServiceFeignImpl.class)
public interface FileHandleServiceFeign {

  /**
   * base64编码文件上传的形式
   *
   * @param subsystem     上传目录
   * @param base64UploadDto 上传内容，已base64编码过的内容
   */
  @RequestMapping(path = "/v1/venus/files/fileUploadBase64/{subsystem}", method = RequestMethod.POST)
  ResponseModel fileUpload(@PathVariable("subsystem") String subsystem, @RequestBody Base64UploadDto base64UploadDto);

  /**
   * 根据id查询文件
   *
   * @param id 文件id
   * @return 返回文件查询出来的结果实体
   */
  @RequestMapping(value = "/v1/venus/files/findById", method = RequestMethod.GET)
  ResponseModel findById(@RequestParam("id") String id);

  /**
   * 根据文件的路径和自动生成重命名之后的文件名称下载指定的文件
   *
   * @param relativePath 文件的相对路径
   * @param fileRename   文件在服务器端重命名之后的自动文件名称
   * @return 根据文件的相对路径和重命名后的文件名称返回下载的文件
   */
  @RequestMapping(value = "/v1/venus/files/download", method = RequestMethod.GET)
  byte[] findContentByFilePathAndFileRename(@RequestParam("relativeLocal") String relativePath,
                                            @RequestParam("fileName") String fileRename);

  /**
   * 接收多个文件名称，然后根据多个文件的名称更新对应永恒标示
   *
   * @param fileReNames 文件的多个重命名名称
   * @return 永恒标示更新多个文件
   */
  @RequestMapping(path = "/v1/venus/files/updateEffective", method = RequestMethod.PATCH)
  ResponseModel updateByEffective(@RequestParam(name = "fileNanme", required = true) String[] fileReNames);


  /**
   * 文件删除接口
   *
   * @param relativePath 文件相对路径
   * @param fileRename   文件重命名
   * @return 删除该文件的方法
   */
  @DeleteMapping("/v1/venus/files/deleteFileByFileRename")
  ResponseModel deleteFile(@RequestParam("relativePath") String relativePath,
                           @RequestParam("fileRename") String fileRename);
}
