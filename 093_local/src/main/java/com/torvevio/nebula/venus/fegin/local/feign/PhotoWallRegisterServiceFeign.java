/*
 * Declares the OpenFeign client through which an application asks the venus service to check and
 * maintain the photo wall's document structure (index).
 */
package com.torvevio.nebula.venus.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.internal.PhotoWallRegisterServiceFeignImpl;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "${venus.feign.name:venus}", path = "${venus.feign.path:venus}", fallback = PhotoWallRegisterServiceFeignImpl.class)
public interface PhotoWallRegisterServiceFeign {

  /**
   * The whole PhotoWallDocumentStructureVo is sent as the JSON body of a POST to
   * venus/v1/venus/photoWallRegisters under the default name and path properties.
   */
  @ApiOperation("按照要求（最可能是venus客户端所在应用程序启动时的要求），检查并维护照片墙的文档结构(索引)")
  @RequestMapping(value = "/v1/venus/photoWallRegisters", method = RequestMethod.POST)
  ResponseModel saveIndex(@RequestBody PhotoWallDocumentStructureVo photoWallDocumentStructureVo);
}
