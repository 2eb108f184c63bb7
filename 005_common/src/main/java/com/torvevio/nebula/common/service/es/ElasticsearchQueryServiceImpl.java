/*
 * Runs Elasticsearch searches and index metadata lookups through an optionally injected
 * RestHighLevelClient. queryWithRegister picks a registered ElasticsearchQueryRegister by class,
 * lets it supply the index name and build the search source from caller parameters, sends the
 * request through queryWithRequest, and hands the hit sources to the register's adjustData.
 * queryWithRequest applies every injected interceptor strategy to the request, in ascending sort
 * order, before searching. convertResponse turns a response into typed objects or raw maps, and
 * client failures are logged and rethrown as IllegalArgumentException.
 */
package com.torvevio.nebula.common.service.es;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.interceptor.ElasticsearchQueryInterceptorStrategy;
import com.torvevio.nebula.common.register.ElasticsearchQueryRegister;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * ElasticsearchQueryServiceImpl<br/>
 * es 查询默认实现
 */
@Service
public class ElasticsearchQueryServiceImpl implements ElasticsearchQueryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElasticsearchQueryServiceImpl.class);

    /**
     * Optional beans: without a client, every query call fails with a NullPointerException that is
     * wrapped and rethrown; missing register or interceptor lists are treated as empty.
     */
    @Autowired(required = false)
    private RestHighLevelClient restHighLevelClient;

    @Autowired(required = false)
    private List<ElasticsearchQueryRegister> queryRegisters;

    @Autowired(required = false)
    private List<ElasticsearchQueryInterceptorStrategy> queryInterceptorStrategies;

    @Override
    public SearchResponse queryWithRegister(
            Class<? extends ElasticsearchQueryRegister> registerClass,
            Map<String, Object> paramMap) {
        Validate.notNull(registerClass, "查询注册器实现Class不能为空");
        // Lookup is by exact class name; a null result fails the next check with an exception, so
        // no search is sent.
        ElasticsearchQueryRegister queryRegister = this.findRegisterByClass(registerClass);
        Validate.notNull(queryRegister, "未找到对应的查询注册器实现");
        String indexName = queryRegister.getIndexName();
        Validate.notBlank(indexName, "查询注册器索引名不能为空");
        SearchSourceBuilder searchSourceBuilder = queryRegister.buildSearch(paramMap);
        // Only the register's single index is searched, and paramMap is interpreted solely by
        // buildSearch.
        SearchRequest searchRequest = new SearchRequest(new String[]{indexName}).source(searchSourceBuilder);
        try {
            // Failures here are already logged and wrapped inside queryWithRequest, and the catch
            // below logs and wraps them once more.
            SearchResponse searchResponse = this.queryWithRequest(searchRequest);
            if (Objects.isNull(searchResponse) || Objects.isNull(searchResponse.getHits())) {
                return searchResponse;
            }
            SearchHit[] hits = searchResponse.getHits().getHits();
            if (Objects.isNull(hits) || hits.length == 0) {
                return searchResponse;
            }
            // adjustData receives one map per hit built from its source; the original response
            // object is still what this method returns.
            List<Map<String, Object>> dataList = Arrays.stream(hits).
                    map(SearchHit::getSourceAsMap).
                    collect(Collectors.toList());
            queryRegister.adjustData(dataList);
            return searchResponse;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public SearchResponse queryWithRequest(SearchRequest searchRequest) {
        try {
            if (!CollectionUtils.isEmpty(queryInterceptorStrategies)) {
                // Sorting runs on every call over a new list, so the injected list order is
                // untouched; lower sort values intercept first, and later strategies see earlier
                // changes because all of them mutate the same request.
                List<ElasticsearchQueryInterceptorStrategy> sortedElasticsearchQueryInterceptorStrategies = queryInterceptorStrategies
                        .stream()
                        .sorted(Comparator.comparingInt(ElasticsearchQueryInterceptorStrategy::sort))
                        .collect(Collectors.toList());
                sortedElasticsearchQueryInterceptorStrategies.forEach(strategy -> strategy.intercept(searchRequest));
            }
            // The source is rendered to a string even when debug logging is off.
            LOGGER.debug("ES查询语句:{}", searchRequest.source().toString());
            return restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    @Override
    public GetSettingsResponse queryWithSetting(GetSettingsRequest settingsRequest) {
        try {
            return restHighLevelClient.indices().getSettings(settingsRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    @Override
    public GetMappingsResponse queryWithMapping(GetMappingsRequest mappingsRequest) {
        try {
            return restHighLevelClient.indices().getMapping(mappingsRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public <T> List<T> convertResponse(SearchResponse searchResponse, Class<T> convertClass) {
        if (Objects.isNull(searchResponse) || Objects.isNull(searchResponse.getHits())) {
            // A null response, missing hits or zero hits each give a new empty mutable list rather
            // than null.
            return Lists.newArrayList();
        }
        SearchHit[] hits = searchResponse.getHits().getHits();
        if (Objects.isNull(hits) || hits.length == 0) {
            return Lists.newArrayList();
        }
        // Only java.util.Map itself takes this branch, compared by name; any other class,
        // including Map implementations, is parsed from each hit's JSON source by fastjson.
        if (convertClass.getName().equals(Map.class.getName())) {
            return (List<T>) Arrays.stream(hits).
                    map(SearchHit::getSourceAsMap).
                    collect(Collectors.toList());
        }
        return Arrays.stream(hits).
                map(hit -> JSON.parseObject(hit.getSourceAsString(), convertClass)).
                collect(Collectors.toList());
    }

    @Override
    public ElasticsearchQueryRegister findRegisterByClass(Class<? extends ElasticsearchQueryRegister> registerClass) {
        // Returns null when there are no registers or the class is null; when several registers
        // share the class, the first in injection order wins.
        if (CollectionUtils.isEmpty(queryRegisters) || Objects.isNull(registerClass)) {
            return null;
        }
        return queryRegisters.stream().
                filter(queryRegister -> queryRegister.getClass().getName().
                        equals(registerClass.getName())).
                findFirst().orElse(null);
    }
}
