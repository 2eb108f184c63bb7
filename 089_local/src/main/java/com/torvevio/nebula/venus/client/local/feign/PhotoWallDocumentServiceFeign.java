/*
 * Declares a Feign client for the photo wall document endpoints, using the same url, service name
 * and path properties as the other clients in this package, with PhotoWallDocumentServiceFeignImpl
 * named as its fallback class. up and reUp post a JSON form body together with file codes and a
 * code, while dismiss sends only query parameters.
 */
package com.torvevio.nebula.venus.client.local.feign;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.internal.PhotoWallDocumentServiceFeignImpl;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(contextId = "photoWallDocumentServiceFeign", url = "${feign.urlip:}", name = "${venus.feign.name:venus}", path = "${venus.feign.path:venus}", fallback = PhotoWallDocumentServiceFeignImpl.class)
public interface PhotoWallDocumentServiceFeign {

    /**
     * fileCodes is sent as repeated fileCode query parameters, code as a single query parameter,
     * and form as the JSON request body.
     */
    @ApiOperation("上墙：将fileCodes对应图片附件，挂上照片墙。在form对象中存在业务单据号billCode；通过该方法上墙的照片内容将是当前业务单据号已关联上墙图片附件的累加")
    @RequestMapping(value = "/v1/venus/photoWallDocuments/up", method = RequestMethod.POST)
    public ResponseModel up(@RequestParam("fileCode") String[] fileCodes, @RequestParam("code") String code, @RequestBody JSONObject form);

    @ApiOperation("上墙：将fileCodes对应图片附件，挂上照片墙。在form对象中存在业务单据号billCode；通过该方法上墙的照片内容将不包括该单据号之前关联的图片附件内容；")
    @RequestMapping(value = "/v1/venus/photoWallDocuments/reUp", method = RequestMethod.POST)
    public ResponseModel reUp(@RequestParam("fileCode") String[] fileCodes, @RequestParam("code") String code, @RequestBody JSONObject form);

    /**
     * Unlike up and reUp, this call sends no body, and the bill number travels as the billCode
     * query parameter.
     */
    @ApiOperation("将指定的第三方单据所关联的图片附件从照片墙上移除")
    @RequestMapping(value = "/v1/venus/photoWallDocuments/dismiss", method = RequestMethod.POST)
    public ResponseModel dismiss(@RequestParam("code") String code, @RequestParam("billCode") String billCode);

}
