package com.torvevio.nebula.common.service.es;

import com.torvevio.nebula.common.register.ElasticsearchQueryRegister;

import java.util.List;
import java.util.Map;

import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;

/**
 * ElasticsearchQueryService
 */
public interface ElasticsearchQueryService {

    /**
     * 基于特定的ElasticsearchQueryRegister进行Es 查询
     *
     * @param registerClass
     * @param paramMap
     * @return
     */
    SearchResponse queryWithRegister(
            Class<? extends ElasticsearchQueryRegister> registerClass,
            Map<String, Object> paramMap);

    /**
     * 基于构建好的SearchRequest对象进行ES查询
     *
     * @param searchRequest
     * @return
     */
    SearchResponse queryWithRequest(SearchRequest searchRequest);

    /**
     * 获取索引规则配置
     * @param settingsRequest
     * @return
     */
    GetSettingsResponse queryWithSetting(GetSettingsRequest settingsRequest);

    /**
     * 获取索引mapping
     * @param mappingsRequest
     * @return
     */
    GetMappingsResponse queryWithMapping(GetMappingsRequest mappingsRequest);

    /**
     * 将SearchResponse转化为List<T>
     *
     * @param searchResponse
     * @param convertClass
     * @param <T>
     * @return
     */
    <T> List<T> convertResponse(SearchResponse searchResponse, Class<T> convertClass);

    /**
     * 通过Class对象找到对应ElasticsearchQueryRegister
     *
     * @param registerClass
     * @return
     */
    ElasticsearchQueryRegister findRegisterByClass(Class<? extends ElasticsearchQueryRegister> registerClass);

}
