/*
 * Serves a paged listing of Europa info records through an HTTP GET at
 * /v1/nebula/europa/findByConditions. The request's paging is handed to EuropaInfoService, and a
 * BaseController helper wraps the returned page in a ResponseModel. Any RuntimeException is logged
 * and turned into an error ResponseModel instead of leaving the handler.
 */
package com.torvevio.nebula.europa.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.local.service.EuropaInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "EuropaInfoController", tags = {"数据查询引擎（欧罗巴）管理相关的http接口调用"})
@RestController
@RequestMapping(value = "/v1/nebula/europa")
public class EuropaInfoController extends BaseController {

    /**
     * 欧罗巴服务
     */
    @Autowired
    private EuropaInfoService europaInfoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(EuropaInfoController.class);

    /**
     * 根据条件查询视图列表
     */
    @ApiOperation(value = "进行简单的数据视图分页查询")
    @GetMapping(value = "/findByConditions")
    public ResponseModel findByConditions(@ApiParam(value = "分页参数") @PageableDefault(size = 50) Pageable pageable) {
        // Only unchecked exceptions are caught here. With no size parameter the request pages by
        // 50 rows, and with no page parameter Spring starts at page 0.
        try {
            Page<EuropaInfoEntity> resutls = europaInfoService.findByConditions(pageable);
            return super.buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            // Passing the exception object as well as its message keeps the stack trace in the
            // log.
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

}
