/*
 * Exposes tenant administration over HTTP under /v1/gateway/tenantInfos, delegating each create,
 * update, enable, disable and query to TenantInfoService. The four write endpoints call
 * TenantInfoVoService.refresh only after the service call returns, so a RuntimeException from the
 * service skips the refresh. Every endpoint turns a caught RuntimeException into an E501
 * ResponseModel that carries the exception, while success sets E0 and the success flag. Before
 * returning, the read and update paths null out one side of the tenant/domain link.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.service.TenantInfoService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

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

@Api(value = "TenantInfoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/tenantInfos")
public class TenantInfoController {
    // Handles the stored tenant records; every endpoint in this class starts with a call to it.
    @Autowired
    private TenantInfoService tenantInfoService;
    // Only refresh is called on this service, and only by the four endpoints that change tenant
    // data.
    @Autowired
    private TenantInfoVoService tenantInfoVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantInfoController.class);

    @ApiOperation(value = "创建租户信息，并且在创建成功后，返回新租户的基本描述信息")
    @PostMapping
    public ResponseModel create(@RequestBody TenantInfo tenantInfo) {
        try {
            // Whatever the service returns is put into the response as is, so created tenants keep
            // their domain list in the reply.
            TenantInfoVo tenantInfoVo = tenantInfoService.create(tenantInfo);

            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(tenantInfoVo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            // Refresh runs after the response is built. If refresh itself throws a
            // RuntimeException, the catch below still answers E501, even though the create call
            // has already returned.
            this.tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // The response is built from the current epoch milliseconds, null data, E501 and the
            // caught exception.
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "进行租户信息的修改，注意，并不是任何信息都能进行修改")
    @PatchMapping
    public ResponseModel update(@RequestBody TenantInfo tenantInfo) {
        try {
            TenantInfoVo tenantInfoVo = tenantInfoService.update(tenantInfo);

            ResponseModel responseModel = new ResponseModel();
            // The domain list is cleared on the returned VO before it is sent. If the service
            // returns null, this call throws a NullPointerException, and the catch below turns it
            // into an E501 response.
            tenantInfoVo.setTenantDomains(null);
            responseModel.setData(tenantInfoVo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            this.tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "启用/有效指定的租户信息")
    @PostMapping(value = "enable")
    public ResponseModel enable(@RequestParam(value = "id") String id) {
        try {
            // The enable call returns nothing, so a successful response carries only the code and
            // the flag, with no data.
            tenantInfoService.enable(id);

            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            this.tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "禁用/失效指定的租户信息")
    @PostMapping(value = "disable")
    public ResponseModel disable(@RequestParam(value = "id") String id) {
        try {
            // This mirrors enable, with the same empty-data success response and the same refresh
            // after it.
            tenantInfoService.disable(id);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            this.tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "查询当前所有的顶级租户信息（包括状态正常和异常的），并按照创建时间排序")
    @GetMapping(value = "findAll")
    public ResponseModel findAll() {
        try {
            List<TenantInfo> tenantInfos = tenantInfoService.findAll();
            // CollectionUtils.isEmpty is true for both null and an empty list, so the loop is
            // skipped and that null or empty list is returned as data.
            if (!CollectionUtils.isEmpty(tenantInfos)) {
                for (TenantInfo tenantInfo : tenantInfos) {
                    // Each tenant's domain list is dropped, so the list view holds only the tenant
                    // fields. This changes the very objects the service returned.
                    tenantInfo.setTenantDomains(null);
                }
            }

            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(tenantInfos);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @GetMapping(value = "/findDetailsByTenantCode")
    public ResponseModel findDetailsByTenantCode(@RequestParam(value = "tenantCode") String tenantCode) {
        try {
            TenantInfo tenantInfo = tenantInfoService.findDetailsByTenantCode(tenantCode);
            // An unknown code, where the service returns null, still gives a success response with
            // null data.
            if (tenantInfo != null) {
                List<TenantDomain> tenantDomains = tenantInfo.getTenantDomains();
                if (!CollectionUtils.isEmpty(tenantDomains)) {
                    for (TenantDomain tenantDomain : tenantDomains) {
                        // The back-reference from each domain to its tenant is cut, so serializing
                        // tenant, domains, tenant does not loop while the domains stay in the
                        // reply.
                        tenantDomain.setTenantInfo(null);
                    }
                }
            }
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(tenantInfo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                    new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }
}
