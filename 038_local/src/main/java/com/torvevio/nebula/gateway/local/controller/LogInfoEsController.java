/*
 * Answers paged and single-record queries over gateway interface log entries stored in
 * Elasticsearch. findByConditions reads page and size from the raw query string through
 * buildPageable. It passes the bound LogInfoConditionDto and that Pageable to LogInfoEsService,
 * then wraps the hit contents in a Spring Data Page. findById reads the id straight from the query
 * parameters and loads the entry through LogInfoEsRepository. Neither handler catches exceptions,
 * and the class does not extend BaseController, so every reply is assembled by hand.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.gateway.local.log.LogInfo;
import com.torvevio.nebula.gateway.local.log.LogInfoEsRepository;
import com.torvevio.nebula.gateway.local.service.LogInfoEsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

/**
 * 接口调用记录的分页查询
 */
@Api(value = "InterfaceMonitorEsController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/logInfos")
public class LogInfoEsController {
    @Autowired
    private LogInfoEsRepository logInfoEsRepository;
    @Autowired
    private LogInfoEsService logInfoEsService;

    @ApiOperation(value = "接口日志信息分页查询准备")
    @GetMapping("findByConditions")
    public ResponseModel findByConditions(ServerWebExchange exchange,
                                          ServerHttpRequest serverHttpRequest,
                                          LogInfoConditionDto condition){
        // Paging values come from the query parameters directly, not from the bound condition
        // object.
        MultiValueMap<String, String> multiValueMap = serverHttpRequest.getQueryParams();
        Pageable pageable = buildPageable(multiValueMap);
        SearchHits<LogInfo> results = logInfoEsService.findByConditions(condition, pageable);
        // Only the document bodies are kept; scores and other hit metadata are dropped.
        List<LogInfo> data = results.stream().map(SearchHit::getContent).collect(Collectors.toList());
        // The total comes from getTotalHits, not data.size(), so the page count covers every
        // match: 45 hits with size 20 give 3 pages, although this page holds at most 20 entries.
        Page<LogInfo> page = new PageImpl<>(data, pageable, results.getTotalHits());
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(page);
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }

    // Builds a zero-based page request from the first page and size values, defaulting to 0 and 20
    // and always sorting by requestTime descending. For example, ?page=2&size=10 yields
    // PageRequest.of(2, 10, sort). A non-numeric value makes Integer.parseInt throw
    // NumberFormatException. A negative page or a size below 1 makes PageRequest.of throw
    // IllegalArgumentException. The caller catches neither.
    private Pageable buildPageable(MultiValueMap<String, String> multiValueMap) {

        List<String> pageList = multiValueMap.get("page");
        Integer page = null;
        if (!CollectionUtils.isEmpty(pageList)) {
            page = Integer.parseInt(pageList.get(0));
        } else {
            page = 0;
        }
        List<String> sizeList = multiValueMap.get("size");
        Integer size = null;
        if (!CollectionUtils.isEmpty(sizeList)) {
            size = Integer.parseInt(sizeList.get(0));
        } else {
            size = 20;
        }
        //按照请求时间倒序排序
        Sort sort = Sort.by(Sort.Direction.DESC, "requestTime");
        return PageRequest.of(page, size, sort);
    }

    @ApiOperation(value = "查询指定的接口日志信息（按照id信息）")
    @GetMapping("findById")
    public ResponseModel findById(ServerWebExchange exchange,
                                  ServerHttpRequest serverHttpRequest){
        MultiValueMap<String, String> multiValueMap = serverHttpRequest.getQueryParams();
        List<String> ids = multiValueMap.get("id");
        // With no id parameter the reply is a bare ResponseModel with neither a code nor success
        // set.
        if (CollectionUtils.isEmpty(ids)){
            return new ResponseModel();
        }
        String id = ids.get(0);
        // A missing document becomes null data, and the reply below still reports E0 and success.
        LogInfo currentLogInfo = logInfoEsRepository.findById(id).orElse(null);
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(currentLogInfo);
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }

}
