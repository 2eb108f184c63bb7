/*
 * Exposes REST endpoints under /v1/gateway/bucketNodes that pass requests to BucketNodejsService
 * to create, update, rebind, delete and list node records tied to a resource bucket. Each handler
 * calls the service once and wraps the outcome in a ResponseModel with code E0 and success set to
 * true. On a RuntimeException the handler logs it and instead returns a ResponseModel built from
 * the current time, null data, E501 and the exception. Update and the bucket lookup set bucketInfo
 * to null on the returned nodes before serialization, while create returns the service result
 * unchanged.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.BucketNodejs;
import com.torvevio.nebula.gateway.local.service.BucketNodejsService;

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
 * <p>
 * node节点及其资源桶绑定关系的 前端控制器
 * </p>
 *
 */
@Api(value = "BucketBootController", tags = {""})
@RestController
@RequestMapping("/v1/gateway/bucketNodes")
public class BucketNodejsController {

    @Autowired
    private BucketNodejsService bucketNodejsService;
    private static final Logger LOGGER = LoggerFactory.getLogger(BucketNodejsController.class);

    @ApiOperation("创建node节点基本信息，包括关联的资源桶信息")
    @PostMapping
    public ResponseModel create(@RequestBody BucketNodejs bucketNodejs) {
        try {
            // Create returns the entity exactly as the service gives it back, so unlike update and
            // findByBucketInfo its response can still include the linked bucketInfo.
            BucketNodejs currentBucketNode = this.bucketNodejsService.create(bucketNodejs);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(currentBucketNode);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // Error responses use the four-argument constructor instead of the setters, carrying
            // the epoch-millisecond timestamp, no data, code E501 and the caught exception itself.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation("修改node节点基本信息（只有部分基本信息能修改），包括关联的资源桶信息")
    @PatchMapping
    public ResponseModel update(@RequestBody BucketNodejs bucketNodejs) {
        try {
            BucketNodejs currentBucketNodejs = this.bucketNodejsService.update(bucketNodejs);
            ResponseModel responseModel = new ResponseModel();
            // Setting bucketInfo to null keeps the linked bucket out of the JSON body. If the
            // service returns null, this line throws a NullPointerException, which is a
            // RuntimeException and so ends in the E501 branch below.
            currentBucketNodejs.setBucketInfo(null);
            responseModel.setData(currentBucketNodejs);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation("重新绑定资源桶与node节点间的关系")
    @PostMapping("bind")
    public ResponseModel bind(@RequestParam("bucketInfoId") String bucketInfoId, @RequestParam("bucketNodeIds") Set<String> bucketNodeIds) {
        try {
            // bind returns nothing, so the success response carries only the code and the flag,
            // with no data.
            this.bucketNodejsService.bind(bucketInfoId, bucketNodeIds);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation("删除对应的node节点信息（真删除）")
    @PostMapping("deleteByBucketNodeId")
    public ResponseModel deleteByBucketNodeId(@RequestParam("bucketNodeId") String bucketNodeId) {
        try {
            // Delete likewise produces no data. A service failure, such as an unknown id that
            // makes it throw, becomes an E501 response.
            this.bucketNodejsService.deleteByBucketNodeId(bucketNodeId);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation("按照资源桶信息查询已绑定的node节点信息")
    @GetMapping("findByBucketInfo")
    public ResponseModel findByBucketInfo(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            List<BucketNodejs> bucketNodes = this.bucketNodejsService.findByBucketInfo(bucketInfoId);
            ResponseModel responseModel = new ResponseModel();
            // The guard skips the clearing loop for a null or empty result, and that result is
            // still returned as data with success true.
            if (!CollectionUtils.isEmpty(bucketNodes)) {
                bucketNodes.stream().forEach(item -> {
                    // Each node in the list is modified in place so that the bucket queried for is
                    // not repeated inside every element of the response.
                    item.setBucketInfo(null);
                });
            }
            responseModel.setData(bucketNodes);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }
}
