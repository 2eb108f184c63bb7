/*
 * Exposes one POST endpoint that passes a source type and raw content to PreExecutionService and
 * returns the MetaData the service derives from them. As in the other controllers, a
 * RuntimeException is logged and converted into the inherited error response.
 */
package com.torvevio.nebula.europa.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.PreExecutionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "PreExecutionController", tags = {"数据查询引擎（）预执行相关的http接口调用"})
@RestController
@RequestMapping(value = "/v1/europa/preExecution")
public class PreExecutionController extends BaseController {
    @Autowired
    private PreExecutionService preExecutionService;

    private static final Logger LOGGER = LoggerFactory.getLogger(PreExecutionController.class);

    @ApiOperation("数据查询引擎预执行服务")
    @RequestMapping(value = "/preExecution", method = RequestMethod.POST)
    public ResponseModel preExecution(@RequestParam("sourceType") String sourceType, @RequestParam("content") String content) {
        try {
            MetaData queryMetaData = preExecutionService.preExecution(sourceType, content);
            return this.buildHttpResultW(queryMetaData);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
