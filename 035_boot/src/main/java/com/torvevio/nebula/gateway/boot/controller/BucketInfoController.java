/*
 * Exposes REST endpoints under /v1/gateway/bucketInfos for creating, editing, enabling, disabling,
 * binding and querying buckets, each a thin wrapper over one BucketInfoService call. Results come
 * back in a ResponseModel with code E0 and success true. Any RuntimeException is logged and
 * returned as an E501 model that holds the exception. Before an entity is returned, some of its
 * association fields (bucketBoots, bucketNodejss, gatewayInfo, or the gateway's own bucketInfos)
 * are set to null, so the JSON carries basic bucket data instead of following those links. Which
 * fields are cleared differs per endpoint, and that choice decides what the client sees.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.service.BucketInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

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
 * 资源桶信息<br>
 * 这里包括新增资源桶，修改在用的资源桶信息（只能修改基本的信息，不能修改关联使用的信息），绑定某个网关和资源桶的关系，启用（生效）指定的资源桶信息,失效指定的资源桶信息，查询当前所有的资源桶信息（不论有效或者无效），查询指定id的资源桶详情信息，通过某个资源桶，查询其所支持的全部的应用程序信息，按照网关查询已绑定的资源桶信息<br>
 */
@Api(value = "BucketInfoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/bucketInfos")
public class BucketInfoController {

    // This field-injected service is the only collaborator, and every handler calls it exactly
    // once.
    @Autowired
    private BucketInfoService bucketInfoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(BucketInfoController.class);

    /**
     * 创建资源桶，注意，这里不包括关联的资源信息<br>
     *
     * @param bucketInfo
     * @return
     */
    @ApiOperation("创建新的资源桶（只包括资源桶，不包括关联的资源信息）")
    @PostMapping
    public ResponseModel create(@RequestBody BucketInfo bucketInfo) {
        // The request body goes to the service as is; the bucket the service returns, not the
        // request object, becomes the response data.
        try {
            BucketInfo currentBucketInfo = this.bucketInfoService.create(bucketInfo);
            ResponseModel responseModel = new ResponseModel();
            // Only bucketBoots is cleared here; bucketNodejss and gatewayInfo are returned as the
            // service set them.
            currentBucketInfo.setBucketBoots(null);
            responseModel.setData(currentBucketInfo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            LOGGER.error(ex.getMessage(), ex);
            // Error responses carry a null data value no matter how far the service got before
            // failing.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 更新资源桶的基本信息，只是基本信息，不包括关联的资源<br>
     *
     * @param bucketInfo
     * @return
     */
    @ApiOperation("修改已有的资源桶基本信息（注意，只有基本信息，不包括关联的node资源或者springboot资源信息）。")
    @PatchMapping
    public ResponseModel update(@RequestBody BucketInfo bucketInfo) {
        try {
            // If update returns null, the next setter throws NullPointerException, which the catch
            // turns into an E501 response.
            BucketInfo currentBucketInfo = this.bucketInfoService.update(bucketInfo);
            ResponseModel responseModel = new ResponseModel();
            // All three associations are cleared so the response holds only the basic fields this
            // endpoint edits.
            currentBucketInfo.setBucketBoots(null);
            currentBucketInfo.setBucketNodejss(null);
            currentBucketInfo.setGatewayInfo(null);
            responseModel.setData(currentBucketInfo);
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
     * 绑定指定的网关和资源桶的关系<br>
     *
     * @param bucketInfoId
     * @param gatewayInfoId
     * @return
     */
    @ApiOperation("绑定指定的资源桶和网关的关联")
    @PostMapping("bind")
    public ResponseModel bind(@RequestParam("bucketInfoId") String bucketInfoId, @RequestParam("gatewayInfoId") String gatewayInfoId) {
        try {
            // Both ids are required request parameters, so Spring rejects a request missing either
            // one before this method runs. How an existing gateway link is treated is left
            // entirely to the service.
            this.bucketInfoService.bind(bucketInfoId, gatewayInfoId);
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
     * 启用或者生效指定的资源桶<br>
     *
     * @param bucketInfoId
     * @return
     */
    @ApiOperation("启用/有效指定的资源桶")
    @PostMapping("enable")
    public ResponseModel enable(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            // Success is reported whenever the service returns normally; no bucket data is sent
            // back.
            this.bucketInfoService.enable(bucketInfoId);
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
     * 禁用或者失效指定的资源桶<br>
     *
     * @param bucketInfoId
     * @return
     */
    @ApiOperation("禁用/失效指定的资源桶")
    @PostMapping("disable")
    public ResponseModel disable(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            // Like enable, the response carries no data, and an unknown id only fails if the
            // service throws.
            this.bucketInfoService.disable(bucketInfoId);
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
     * 查询所有的资源桶<br>
     *
     * @return
     */
    @ApiOperation("查询当前所有资源桶，包括有效或者无效的资源桶（按照资源桶的创建时间排序）")
    @GetMapping("findAll")
    public ResponseModel findAll() {
        try {
            // The list is returned in the order the service produces; this method does no sorting.
            List<BucketInfo> bucketInfos = this.bucketInfoService.findAll();
            // Null and empty lists skip the loop and are returned as data unchanged.
            if (!CollectionUtils.isEmpty(bucketInfos)) {
                for (BucketInfo bucketInfo : bucketInfos) {
                    bucketInfo.setBucketBoots(null);
                    bucketInfo.setBucketNodejss(null);
                    bucketInfo.setGatewayInfo(null);
                }
            }
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(bucketInfos);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException ex) {
            // The caught exception goes both to the log, with its stack trace, and into the E501
            // response model.
            LOGGER.error(ex.getMessage(), ex);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, ex);
            return responseModel;
        }
    }

    /**
     * 按照id查询资源桶的详情信息，包括关联的网关基本信息<br>
     *
     * @param bucketInfoId
     * @return
     */
    @ApiOperation("按照资源桶id查询资源桶基本信息情况，注意，还包括了关联的网关基本信息")
    @GetMapping("findDetailsById")
    public ResponseModel findDetailsById(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            // A missing bucket is not an error here: a null result is returned as data with
            // success true.
            BucketInfo bucketInfo = this.bucketInfoService.findDetailsById(bucketInfoId);
            if (bucketInfo != null) {
                bucketInfo.setBucketBoots(null);
                bucketInfo.setBucketNodejss(null);
                // The gateway is kept here, unlike in the other endpoints, but its bucketInfos
                // list is cleared so serializing it does not lead back into the bucket list.
                GatewayInfo gatewayInfo = bucketInfo.getGatewayInfo();
                if (gatewayInfo != null) {
                    gatewayInfo.setBucketInfos(null);
                }
            }
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(bucketInfo);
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
     * 查询指定资源桶已经支持的应用程序类型<br>
     *
     * @param bucketInfoId
     * @return
     */
    @ApiOperation("按照资源桶，查询目前资源桶已经支持的应用程序信息")
    @GetMapping("findAppTypeById")
    public ResponseModel findAppTypeById(@RequestParam("bucketInfoId") String bucketInfoId, @RequestParam("external") boolean external) {
        try {
            // The external parameter is required and converted to a boolean by Spring, so a
            // request without it fails before reaching this method. The integer app types are
            // returned untouched.
            List<Integer> appTypes = this.bucketInfoService.findAppTypeById(bucketInfoId, external);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(appTypes);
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
     * 按照网关的id，查询这个网关已经绑定的资源桶信息，按照bucketCode业务编号进行排序<br>
     *
     * @param gatewayInfoId
     * @return
     */
    @ApiOperation("按照网关的id，查询这个网关已经绑定的资源桶信息 （按照bucketCode业务编号进行排序）")
    @GetMapping("findByGatewayInfo")
    public ResponseModel findByGatewayInfo(@RequestParam("gatewayInfoId") String gatewayInfoId) {
        try {
            // As in findAll, ordering comes from the service, and no item keeps any of its three
            // associations.
            List<BucketInfo> bucketInfos = this.bucketInfoService.findByGatewayInfo(gatewayInfoId);
            if (!CollectionUtils.isEmpty(bucketInfos)) {
                // Each bucket loses bucketBoots, bucketNodejss and gatewayInfo before
                // serialization.
                bucketInfos.stream().forEach(item -> {
                    item.setBucketBoots(null);
                    item.setBucketNodejss(null);
                    item.setGatewayInfo(null);
                });
            }
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(bucketInfos);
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
