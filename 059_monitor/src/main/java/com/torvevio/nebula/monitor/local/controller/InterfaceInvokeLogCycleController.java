/*
 * Exposes REST endpoints under /v1/monitor/logCycle for changing and reading how long
 * interface-invocation logs are kept, passing each request straight to
 * InterfaceInvokeLogCycleService. Each handler catches RuntimeException, logs it with its stack
 * trace and turns it into an error ResponseModel through
 * BaseController.buildHttpResultForException. Successful calls are wrapped with buildHttpResultW.
 */
package com.torvevio.nebula.monitor.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.monitor.local.dto.InterfaceInvokeLogCycleDto;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeLogCycleService;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceLogSaveCycleVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 *  日志监控周期管理控制器
 * </p>
 *
 */
@Api(tags = "日志监控接口限制列表-日志存放周期管理")
@RestController
@RequestMapping("/v1/monitor/logCycle")
public class InterfaceInvokeLogCycleController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceInvokeLogCycleController.class);

    @Autowired
    private InterfaceInvokeLogCycleService interfaceInvokeLogCycleService;

    /**
     * Accepts the new retention settings as a JSON body and forwards them to the service
     * unchanged.
     */
    @ApiOperation("变更日志存放周期")
    @PostMapping("/updateLogSaveCycle")
    public ResponseModel updateLogSaveCycle(@RequestBody InterfaceInvokeLogCycleDto interfaceInvokeLogCycleDto) {
        try {
            interfaceInvokeLogCycleService.updateLogSaveCycle(interfaceInvokeLogCycleDto);
            // Responds with the same DTO that was sent, not with a value read back after the
            // update.
            return buildHttpResultW(interfaceInvokeLogCycleDto);
        } catch (RuntimeException e) {
            // Only unchecked exceptions are caught here, so checked ones cannot reach this block.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * Looks up the retention setting for one system, named by the required localSystem query
     * parameter.
     */
    @ApiOperation("查询当前服务es日志存放周期")
    @GetMapping("/findLogSaveCycleByLocalSystem")
    public ResponseModel findLogSaveCycleByLocalSystem(@RequestParam String localSystem) {
        try {
            InterfaceLogSaveCycleVo interfaceLogSaveCycleVo = interfaceInvokeLogCycleService.findLogSaveCycleByLocalSystem(localSystem);
            // Whatever the service returns, including null, is wrapped as the response data.
            return buildHttpResultW(interfaceLogSaveCycleVo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
