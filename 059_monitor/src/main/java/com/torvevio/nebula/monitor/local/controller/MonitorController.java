/*
 * Reports the current node's CPU, memory and disk usage, separately or all together, under
 * /v1/monitor using the SDK's MonitorService. Every handler wraps the returned metric object with
 * BaseController.buildHttpResultW. It then puts the node's internal IP from IpUtils into the
 * response message, so a caller hitting several instances can tell which node answered. A
 * RuntimeException from the service or the IP lookup is logged and returned through
 * buildHttpResultForException.
 */
package com.torvevio.nebula.monitor.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.IpUtils;
import com.torvevio.nebula.monitor.sdk.bo.Cpu;
import com.torvevio.nebula.monitor.sdk.bo.Disk;
import com.torvevio.nebula.monitor.sdk.bo.Memory;
import com.torvevio.nebula.monitor.sdk.bo.MonitorAllBo;
import com.torvevio.nebula.monitor.sdk.service.MonitorService;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统指标监控管理控制类
 *
 */
@RestController
@RequestMapping("/v1/monitor")
public class MonitorController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorController.class);
    

    /**
     * Supplies the metric snapshots; this controller only formats them.
     */
    @Autowired
    private MonitorService monitorService;



    /**
     * GET on the base path returns the combined MonitorAllBo snapshot.
     */
    @ApiOperation("查询在当前节点的CPU使用情况")
    @GetMapping("")
    public ResponseModel all() {
        MonitorAllBo all = null;
        
        try {
            // The service call sits inside the try block, so a failure while collecting metrics
            // yields an error response rather than an unhandled exception.
            all = monitorService.getAll();
            ResponseModel result = buildHttpResultW(all);
            // Overwrites whatever message buildHttpResultW set with the node's internal IP.
            result.setMessage(IpUtils.findInternalIp());
            return result;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("查询在当前节点的CPU使用情况")
    @GetMapping("/cpu")
    public ResponseModel cpu() {
        // Same pattern as all(), limited to CPU figures.
        Cpu cpu = null;
        
        try {
            cpu = monitorService.getCpu();
            ResponseModel result = buildHttpResultW(cpu);
            result.setMessage(IpUtils.findInternalIp());
            return result;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("查询在当前节点的内存使用情况")
    @GetMapping("/memory")
    public ResponseModel memory() {
        Memory memory = null;
        
        try {
            // Only memory figures are fetched; the IP is attached the same way.
            memory = monitorService.getMemory();
            ResponseModel result = buildHttpResultW(memory);
            result.setMessage(IpUtils.findInternalIp());
            return result;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    @ApiOperation("查询在当前节点的磁盘使用情况")
    @GetMapping("disk")
    public ResponseModel disk() {
        Disk disk = null;
        
        try {
            // Disk usage comes from the service; the IP is attached before returning.
            disk = monitorService.getDisk();
            ResponseModel result = buildHttpResultW(disk);
            result.setMessage(IpUtils.findInternalIp());
            return result;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
