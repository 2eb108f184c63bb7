/*
 * Exposes REST endpoints under /v1/gateway/bucketBoots that pass boot-node requests to
 * BucketBootService and wrap each outcome in a ResponseModel. Every handler has the same shape: it
 * calls the service once and fills a fresh ResponseModel with code E0, success true and any
 * returned data. On a RuntimeException it logs the error and returns an E501 model that carries
 * the exception. In update and findByBucketInfo, returned entities have their bucketInfo link
 * cleared first, so serialization does not follow the bucket back to its bucketBoots list. Beyond
 * the injected service, the controller holds no state of its own.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.BucketBoot;
import com.torvevio.nebula.gateway.local.service.BucketBootService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * spring boot节点控制器<br>
 * 这里包括：创建spring boot节点，修改spring boot节点，重新绑定资源桶，删除spring boot节点，按照资源桶id查询已绑定的spring boot节点 <br>
 */
@Api(value = "BucketBootController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/bucketBoots")
public class BucketBootController {

    // The service is field-injected, and every handler leaves all persistence and binding rules to
    // it.
    @Autowired
    private BucketBootService bucketBootService;

    private static final Logger LOGGER = LoggerFactory.getLogger(BucketBootController.class);

    /**
     * 创建新的spring boot节点，包括节点基本信息，以及关联的资源桶信息<br>
     *
     * @param bucketBoot
     * @return
     */
    @ApiOperation("创建spring boot节点基本信息，包括关联的资源桶信息")
    @PostMapping
    public ResponseModel create(@RequestBody BucketBoot bucketBoot) {
        // The service result goes into the response unchanged, including its bucketInfo
        // association.
        try {
            BucketBoot currentBucketBoot = this.bucketBootService.create(bucketBoot);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(currentBucketBoot);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            // The error model is built from the current time in milliseconds, a null value,
            // ResponseCode.E501 and the caught exception. Only RuntimeException is caught, so
            // Errors and other throwables leave the method.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 修改spring boot节点基本信息（只有部分基本信息能修改），包括关联的资源桶信息<br>
     *
     * @param bucketBoot
     * @return
     */
    @ApiOperation("修改spring boot节点基本信息（只有部分基本信息能修改），包括关联的资源桶信息")
    @PatchMapping
    public ResponseModel update(@RequestBody BucketBoot bucketBoot) {
        try {
            BucketBoot currentBucketBoot = this.bucketBootService.update(bucketBoot);
            ResponseModel responseModel = new ResponseModel();
            // If the service returns null, this call throws NullPointerException, which the catch
            // below turns into an E501 response. Otherwise, clearing bucketInfo stops the
            // serializer from walking back into the bucket and its bucketBoots list.
            currentBucketBoot.setBucketInfo(null);
            responseModel.setData(currentBucketBoot);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 重新绑定资源桶与spring boot节点间的关系<br>
     *
     * @param bucketInfoId
     * @param bucketBootIds
     * @return
     */
    @ApiOperation("重新绑定资源桶与spring boot节点间的关系")
    @PostMapping(value = "bind")
    public ResponseModel bind(@RequestParam("bucketInfoId") String bucketInfoId, @RequestParam("bucketBootIds") Set<String> bucketBootIds) {
        // Spring builds the Set from repeated or comma-separated bucketBootIds values, so
        // duplicates collapse: bucketBootIds=a,b,a reaches the service as {a, b}. On success no
        // data is returned.
        try {
            this.bucketBootService.bind(bucketInfoId, bucketBootIds);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 删除启动节点，也就是真删除<br>
     *
     * @param bucketBootId
     * @return
     */
    @ApiOperation("删除对应的boot节点信息（真删除）")
    @PostMapping(value = "deleteByBucketBootId")
    public ResponseModel deleteByBucketBootId(@RequestParam("bucketBootId") String bucketBootId) {
        // Success only means the service call returned without a RuntimeException; the response
        // carries no data.
        try {
            this.bucketBootService.deleteByBucketBootId(bucketBootId);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 查询某个资源桶相关的spring boot信息节点<br>
     *
     * @param bucketInfoId
     * @return
     */
    @ApiOperation("按照资源桶信息查询已绑定的spring boot节点信息")
    @GetMapping("findByBucketInfo")
    public ResponseModel findByBucketInfo(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            List<BucketBoot> bucketBoots = this.bucketBootService.findByBucketInfo(bucketInfoId);
            ResponseModel responseModel = new ResponseModel();
            // CollectionUtils.isEmpty covers both null and empty lists, so either one is returned
            // as data without iteration.
            if (!CollectionUtils.isEmpty(bucketBoots)) {
                bucketBoots.stream().forEach(item -> {
                    // Breaks each item's boot-to-bucket back-reference before serialization.
                    item.setBucketInfo(null);
                });
            }
            responseModel.setData(bucketBoots);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

}
