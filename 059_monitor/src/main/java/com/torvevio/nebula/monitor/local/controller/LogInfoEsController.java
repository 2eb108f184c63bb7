/*
 * Serves paged search and single-record lookup of log entries stored in Elasticsearch under
 * /v1/monitor/logInfos. Searches go through LogInfoEsService with a Pageable built here from the
 * DTO, while lookup by id goes straight to LogInfoEsRepository. Neither handler catches
 * exceptions.
 */
package com.torvevio.nebula.monitor.local.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.monitor.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoEsRepository;
import com.torvevio.nebula.monitor.local.service.LogInfoEsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * es日志管理控制类
 *
 */
@RestController
@RequestMapping("/v1/monitor/logInfos")
@Api(tags = "全局日志监控中心es日志api接口", value = "LogInfoEsController")
public class LogInfoEsController {

    private static final Logger log = LoggerFactory.getLogger(LogInfoEsController.class);

    @Autowired
    private LogInfoEsService logInfoEsService;

    @Autowired
    private LogInfoEsRepository logInfoEsRepository;

    @ApiOperation("查询分页")
    @GetMapping("/findByConditions")
    public ResponseModel findByConditions(LogInfoConditionDto logInfoConditionDto) {
        // Turns the DTO's one-based page number and size into a zero-based PageRequest sorted by
        // requestTime.
        Pageable pageable = buildPageable(logInfoConditionDto);
        Page<LogInfo> logInfoPage = this.logInfoEsService.findByConditions(logInfoConditionDto, pageable);
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(logInfoPage);
        // The success code is set by hand here because this class does not extend BaseController.
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }

    @ApiOperation("查询详情")
    @GetMapping("/findById")
    public ResponseModel findById(@RequestParam String id) {
        // A missing id yields a successful response with null data rather than an error.
        LogInfo logInfo = this.logInfoEsRepository.findById(id).orElse(null);
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(logInfo);
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }

    /**
     * Examples: page 3, size 10 becomes page index 2 with 10 rows; page 1 or 0 both become index
     * 0; no page and no size give index 0 with 20 rows.
     */
    private Pageable buildPageable(LogInfoConditionDto logInfoConditionDto) {
        if (logInfoConditionDto == null) {
            // Returns null only when no DTO reaches this method, leaving paging to the service.
            return null;
        }
        // 前端页码从1开始，转换为从0开始的页码
        Integer requestPage = logInfoConditionDto.getPage();
        // Zero is kept as zero instead of becoming -1, so clients that already send zero-based 0
        // still get the first page. A negative value is still decremented, and PageRequest.of
        // rejects negative indexes with IllegalArgumentException.
        Integer page = requestPage == null ? null : (requestPage == 0 ? requestPage : requestPage - 1);
        Integer size = logInfoConditionDto.getSize();
        // Newest entries first, whatever sort the client might want.
        Sort sort = Sort.by(Sort.Direction.DESC, "requestTime");
        PageRequest pageRequest = PageRequest.of(page == null ? 0 : page, size == null ? 20 : size, sort);
        return pageRequest;
    }
}
