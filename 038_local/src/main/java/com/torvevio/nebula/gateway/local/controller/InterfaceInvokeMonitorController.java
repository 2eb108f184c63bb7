/*
 * Serves /v1/gateway/interfaceInvokes, passing interface-invocation monitor records to
 * InterfaceInvokeMonitorService and secret creation to InterfaceInvokeMonitorSecretService.
 * Request bodies bind straight to the InterfaceInvokeMonitor entity. Each handler wraps its single
 * service call so that a RuntimeException is logged and converted into an error ResponseModel.
 * Success replies come from the inherited BaseController builders, and only findDetailsById builds
 * its E501 failure reply directly.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.gateway.local.service.InterfaceInvokeMonitorSecretService;
import com.torvevio.nebula.gateway.local.service.InterfaceInvokeMonitorService;

import io.swagger.annotations.Api;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 接口调用信息统计管理 服务类控制器
 */
@Api(value = "InterfaceInvokeMonitorController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/interfaceInvokes")
public class InterfaceInvokeMonitorController extends BaseController {

    @Autowired
    private InterfaceInvokeMonitorService interfaceInvokeMonitorService;
    // Used only by createSecret; record handling goes through the other service.
    @Autowired
    private InterfaceInvokeMonitorSecretService interfaceInvokeMonitorSecretService;

    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceInvokeMonitorController.class);

    @PostMapping(value = "")
    public ResponseModel create(@RequestBody InterfaceInvokeMonitor interfaceInvokeMonitor) {
        try {
            // The reply wraps the same entity instance that was passed to the service, so it shows
            // whatever the service left on that object rather than a reloaded copy.
            interfaceInvokeMonitorService.create(interfaceInvokeMonitor);
            return buildHttpResultW(interfaceInvokeMonitor);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @PatchMapping(value = "")
    public ResponseModel update(@RequestBody InterfaceInvokeMonitor interfaceInvokeMonitor) {
        try {
            // As in create, the posted entity itself is echoed back after the service's update
            // call.
            interfaceInvokeMonitorService.update(interfaceInvokeMonitor);
            return buildHttpResultW(interfaceInvokeMonitor);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @PostMapping(value = "createSecretKey")
    public ResponseModel createSecret(@RequestParam("appKey") String appKey) {
        try {
            // The secret string produced for the given appKey becomes the reply data.
            String targetContext = interfaceInvokeMonitorSecretService.createSecret(appKey);
            return buildHttpResult(targetContext);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @PostMapping(value = "deleteById")
    public ResponseModel deleteById(@RequestParam("id") String id) {
        try {
            interfaceInvokeMonitorService.deleteById(id);
            // The no-argument builder is used because deletion yields no value to return.
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @GetMapping(value = "/findDetailsById")
    public ResponseModel findDetailsById(@RequestParam("id") String id) {
        try {
            InterfaceInvokeMonitor result = interfaceInvokeMonitorService.findDetailsById(id);
            // The extra arguments pass the property paths "secrets" and "secrets.items" to
            // buildHttpResultW together with the entity.
            return buildHttpResultW(result, "secrets", "secrets.items");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // Unlike the other handlers in this class, failure here builds the E501 model directly
            // with a timestamp, null data and the exception.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @GetMapping(value = "findAll")
    public ResponseModel findAll() {
        try {
            List<InterfaceInvokeMonitor> results = interfaceInvokeMonitorService.findAll();
            // The list goes through buildHttpResultW with no property paths, unlike
            // findDetailsById.
            return buildHttpResultW(results);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
