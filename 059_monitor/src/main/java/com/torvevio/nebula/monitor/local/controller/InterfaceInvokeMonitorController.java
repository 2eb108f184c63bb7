/*
 * Serves CRUD and batch enable, disable and delete endpoints under /v1/monitor/interfaceInvokes
 * for InterfaceInvokeMonitor records. The records control which interfaces the log monitor
 * handles. Each handler passes its input to InterfaceInvokeMonitorService and wraps the outcome
 * with BaseController.buildHttpResultW. Any RuntimeException is logged with its stack trace and
 * converted by buildHttpResultForException, so callers get a ResponseModel in both cases. No
 * handler checks its input itself; validation is left to the service.
 */
package com.torvevio.nebula.monitor.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeMonitorService;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 日志监控接口限制列表 前端控制器
 * </p>
 *
 */
@Api(tags = "日志监控接口限制列表-管理")
@RestController
@RequestMapping("/v1/monitor/interfaceInvokes")
public class InterfaceInvokeMonitorController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceInvokeMonitorController.class);

    @Autowired
    private InterfaceInvokeMonitorService interfaceInvokeMonitorService;

    /**
     * POST to the bare base path creates a record from the JSON body.
     */
    @ApiOperation(value = "新增")
    @PostMapping("")
    public ResponseModel create(@RequestBody InterfaceInvokeMonitor interfaceInvokeMonitor) {
        try {
            interfaceInvokeMonitorService.create(interfaceInvokeMonitor);
            // Returns the same object passed to the service, so any fields the service sets on it,
            // such as a generated id, appear in the response.
            return buildHttpResultW(interfaceInvokeMonitor);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * PATCH to the base path edits an existing record, which the service identifies from the body.
     */
    @ApiOperation(value = "编辑")
    @PatchMapping("")
    public ResponseModel update(@RequestBody InterfaceInvokeMonitor interfaceInvokeMonitor) {
        try {
            interfaceInvokeMonitorService.update(interfaceInvokeMonitor);
            return buildHttpResultW(interfaceInvokeMonitor);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Takes a JSON array of ids in the body; a List is used here, so duplicate ids reach the
     * service as sent.
     */
    @ApiOperation(value = "批量删除")
    @PostMapping("/deleteBatchByIds")
    public ResponseModel deleteBatchByIds(@RequestBody List<String> ids) {
        try {
            interfaceInvokeMonitorService.deleteBatchByIds(ids);
            // Echoes the requested ids back, not a count of rows actually removed.
            return buildHttpResultW(ids);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Uses a Set, so duplicate ids in the JSON array collapse into one before the service sees
     * them.
     */
    @ApiOperation(value = "批量启用")
    @PostMapping("/enableBatch")
    public ResponseModel enableBatch(@RequestBody Set<String> ids) {
        try {
            interfaceInvokeMonitorService.enableBatch(ids);
            return buildHttpResultW(ids);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Mirrors enableBatch, with the same Set de-duplication and echo of the requested ids.
     */
    @ApiOperation(value = "批量禁用")
    @PostMapping("/disableBatch")
    public ResponseModel disableBatch(@RequestBody Set<String> ids) {
        try {
            interfaceInvokeMonitorService.disableBatch(ids);
            return buildHttpResultW(ids);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * The id query parameter is required; a missing one is rejected by Spring before this method
     * runs.
     */
    @ApiOperation(value = "查看详情")
    @GetMapping("/findDetailById")
    public ResponseModel findDetailById(@RequestParam(value = "id") String id) {
        try {
            InterfaceInvokeMonitor interfaceInvokeMonitor = interfaceInvokeMonitorService.findDetailById(id);
            return buildHttpResultW(interfaceInvokeMonitor);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * The page size defaults to 50 when the request gives none. Filter fields are bound from query
     * parameters into an InterfaceInvokeMonitor used as a query-by-example object.
     */
    @ApiOperation(value = "分页查询")
    @GetMapping("/findByConditions")
    public ResponseModel findByConditions(@PageableDefault(50) Pageable pageable, InterfaceInvokeMonitor interfaceInvokeMonitor) {
        try {
            // The service maps entities to InterfaceInvokeMonitorVo, so the page content is view
            // objects rather than the entity type accepted for the filter.
            Page<InterfaceInvokeMonitorVo> interfaceInvokeMonitors = interfaceInvokeMonitorService.findByConditions(pageable, interfaceInvokeMonitor);
            return buildHttpResultW(interfaceInvokeMonitors);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
