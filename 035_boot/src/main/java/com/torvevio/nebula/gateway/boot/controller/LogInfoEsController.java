/*
 * Exposes REST endpoints under /v1/gateway/logInfos that read request log entries stored in
 * Elasticsearch. findByConditions binds the filter fields into LogInfoConditionDto, builds a
 * Pageable sorted newest first from the raw page and size parameters, and queries LogInfoEsService
 * for SearchHits. It then repacks the hit contents into a PageImpl carrying the total hit count.
 * findById goes straight to LogInfoEsRepository. Neither handler catches exceptions, so failures
 * leave the controller instead of becoming E501 responses.
 */
package com.torvevio.nebula.gateway.boot.controller;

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
 * <p>
 * 前端控制器
 * </p>
 *
 */
@Api(value = "InterfaceMonitorEsController", tags = {""})
@RestController
@RequestMapping("/v1/gateway/logInfos")
public class LogInfoEsController {

    // The repository is used only for the direct id lookup, while paged searches go through the
    // service.
    @Autowired
    private LogInfoEsRepository logInfoEsRepository;
    @Autowired
    private LogInfoEsService logInfoEsService;
    @ApiOperation("接口日志信息分页查询准备")
    @GetMapping("findByConditions")
    public ResponseModel findByConditions(ServerWebExchange exchange, ServerHttpRequest serverHttpRequest,LogInfoConditionDto condition) {
        MultiValueMap<String, String> multiValueMap=serverHttpRequest.getQueryParams();
        Pageable pageable=this.buildPageable(multiValueMap);
        SearchHits<LogInfo> results = this.logInfoEsService.findByConditions(condition,pageable);
        // Only the document content of each hit is kept. Scores and other hit metadata are dropped
        // from the response.
        List<LogInfo> data = results.stream().map(SearchHit::getContent).collect(Collectors.toList());
        // The total comes from getTotalHits rather than the list size, so page counts reflect
        // every match. For example, 45 hits with size 20 give 3 pages even though data holds at
        // most 20.
        PageImpl impl = new PageImpl(data, pageable, results.getTotalHits());
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(impl);
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }

    /**
     * 根据前端的入参来确认页码信息
     * */
    private Pageable buildPageable(MultiValueMap<String, String> multiValueMap) {
        // page defaults to 0 when absent. A non-numeric value throws NumberFormatException, which
        // nothing here catches.
        List<String> pageList = multiValueMap.get("page");
        Integer page=null;
        if(!CollectionUtils.isEmpty(pageList)){
            page=Integer.parseInt(pageList.get(0));
        }else {
            page=0;
        }
        List<String> sizeList=multiValueMap.get("size");
        Integer size=null;
        if(!CollectionUtils.isEmpty(sizeList)){
            size=Integer.parseInt(sizeList.get(0));
        }else {
            // Without a size parameter each page holds 20 log entries.
            size=20;
        }
        // Sorting by requestTime descending puts the most recent requests on page 0.
        Sort sort = Sort.by(Sort.Direction.DESC,"requestTime");
        return PageRequest.of(page, size, sort);
    }

    @ApiOperation("查询指定的接口日志信息（按照id信息）")
    @GetMapping("findById")
    public ResponseModel findById(ServerWebExchange exchange, ServerHttpRequest serverHttpRequest) {
        MultiValueMap<String, String> multiValueMap=serverHttpRequest.getQueryParams();
        List<String> ids = multiValueMap.get("id");
        // A request without an id returns a freshly constructed ResponseModel, with no data, code
        // or success flag set by this method.
        if (CollectionUtils.isEmpty(ids)) {
            return new ResponseModel();
        }
        String id =ids.get(0);
        // An id with no stored document yields null data, yet the response still reports E0 and
        // success true.
        LogInfo currentLogInfo = this.logInfoEsRepository.findById(id).orElse(null);
        ResponseModel responseModel = new ResponseModel();
        responseModel.setData(currentLogInfo);
        responseModel.setResponseCode(ResponseCode.E0);
        responseModel.setSuccess(true);
        return responseModel;
    }
}
