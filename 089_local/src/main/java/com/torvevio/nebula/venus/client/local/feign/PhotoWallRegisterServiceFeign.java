/*
 * Declares a Feign client with one endpoint that posts a photo wall document structure to the
 * remote service and returns its ResponseModel. It uses the same url, name and path properties as
 * the other clients and names PhotoWallRegisterServiceFeignImpl as its fallback class.
 */
package com.torvevio.nebula.venus.client.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.internal.PhotoWallRegisterServiceFeignImpl;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(contextId = "photoWallRegisterServiceFeign", url = "${feign.urlip:}", name = "${venus.feign.name:venus}", path = "${venus.feign.path:venus}", fallback = PhotoWallRegisterServiceFeignImpl.class)
public interface PhotoWallRegisterServiceFeign {

    /**
     * The whole structure object is serialized as the JSON request body.
     */
    @ApiOperation("按照要求（最可能是venus客户端所在应用程序启动时的要求），检查并维护照片墙的文档结构(索引)")
    @RequestMapping(value = "/v1/venus/photoWallRegisters", method = RequestMethod.POST)
    public ResponseModel saveIndex(@RequestBody PhotoWallDocumentStructureVo photoWallDocumentStructure);

}
