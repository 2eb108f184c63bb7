package com.torvevio.nebula.common.interceptor;

import org.elasticsearch.action.search.SearchRequest;

/**
 * APPLICATION_NAME: 统一功能度量领域平台<br/>
 * 当前模块：nebula<br/>
 * 在ElasticSearch查询时额外进行的操作，用于权限过滤等操作<br/>
 *
 */
public interface ElasticsearchQueryInterceptorStrategy {

    /**
     * 排序，正常正序排列
     * @return 顺序数
     */
    int sort();

    /**
     * 拦截过滤
     *
     * @param request 搜索请求
     */
    void intercept(final SearchRequest request);
}
