/*
 * Turns an optional log search condition into one Elasticsearch bool query, runs it through the
 * injected ElasticsearchRestTemplate and returns typed LogInfo hits. Each condition field that is
 * non-blank or non-null adds one must clause, so every supplied filter has to hold at once, and
 * empty fields add nothing. The caller's Pageable picks the page, and results are sorted by
 * requestTime, newest first.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.gateway.local.log.LogInfo;
import com.torvevio.nebula.gateway.local.service.LogInfoEsService;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.stereotype.Service;

@Service
public class LogInfoEsServiceImpl implements LogInfoEsService {

    @Autowired
    private ElasticsearchRestTemplate esTemplate;

    @Override
    public SearchHits<LogInfo> findByConditions(LogInfoConditionDto condition, Pageable pageable) {
        // A null condition is replaced by an empty one, so no clause is added; a bool query with
        // no clauses matches every log document, which is still paged and sorted.
        if (condition == null) {
            condition = new LogInfoConditionDto();
        }
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        if (StringUtils.isNotBlank(condition.getLogId())) {
            // queryStringQuery parses the value with query-string syntax rather than taking it
            // literally, so operators or wildcards inside logId or tenantCode are interpreted by
            // Elasticsearch.
            queryBuilder.must(QueryBuilders.queryStringQuery(condition.getLogId()).field("logId"));
        }

        if (StringUtils.isNotBlank(condition.getTenantCode())) {
            queryBuilder.must(QueryBuilders.queryStringQuery(condition.getTenantCode()).field("tenantCode"));
        }
        if (StringUtils.isNotBlank(condition.getMonitorName())) {
            // matchQuery analyzes the text according to the field mapping, so whether monitorName
            // must match exactly or only by words depends on how that field is mapped.
            queryBuilder.must(QueryBuilders.matchQuery("monitorName", condition.getMonitorName()));
        }
        // Start and end bounds are separate inclusive range clauses on requestTime; giving both
        // makes a closed window, and giving one leaves the other side open.
        if (condition.getRequestTimeStart() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("requestTime").gte(condition.getRequestTimeStart()));
        }
        if (condition.getRequestTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("requestTime").lte(condition.getRequestTimeEnd()));
        }
        if (condition.getInvokeType() != null) {
            queryBuilder.must(QueryBuilders.matchQuery("invokeType", condition.getInvokeType()));
        }
        if (StringUtils.isNotBlank(condition.getTargetDomain())) {
            queryBuilder.must(QueryBuilders.matchQuery("targetDomain", condition.getTargetDomain()));
        }
        if (condition.getResponseTimeStart() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("responseTime").gte(condition.getResponseTimeStart()));
        }
        if (condition.getResponseTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("responseTime").lte(condition.getResponseTimeEnd()));
        }
        if (StringUtils.isNotBlank(condition.getResponseCode())) {
            queryBuilder.must(QueryBuilders.matchQuery("responseCode", condition.getResponseCode()));
        }
        // The content text is searched in six request and response fields at once, and a hit in
        // any one of them satisfies this clause.
        if (StringUtils.isNotBlank(condition.getContent())) {
            queryBuilder.must(
                    QueryBuilders.multiMatchQuery(
                            condition.getContent(),
                            "requestParam",
                            "requestHeaders",
                            "requestBody",
                            "responseBody",
                            "responseCookies",
                            "responseHeaders"
                    )
            );
        }
        // 基于Builder构造查询
        NativeSearchQuery nativeSearchQuery = new NativeSearchQueryBuilder()
            .withQuery(queryBuilder)
            .withPageable(pageable)
            .withSorts(SortBuilders.fieldSort("requestTime").order(SortOrder.DESC))
            .build();
        return esTemplate.search(nativeSearchQuery, LogInfo.class);
    }
}
