package com.torvevio.nebula.common.register;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.data.elasticsearch.annotations.Document;

/**
 * APPLICATION_NAME: 统一功能度量领域平台<br/>
 * 当前模块：nebula-common<br/>
 * 用于对ES查询的注册接口<br/>
 *
 */
public interface ElasticsearchQueryRegister {

    /**
     * 获取索引（根库）名称
     * @return 名称
     */
    String getIndexName();

    /**
     * 组装查询条件
     *
     * @param criteria 请求过滤条件
     * @return 查询条件对象
     */
    SearchSourceBuilder buildSearch(final Map<String, Object> criteria);

    /**
     * 调整数据,不可以修改原本件的值
     *
     * @param dataList 数据列表
     */
    default void adjustData(final List<Map<String, Object>> dataList) {}

    /**
     * 获取获取索引名称
     *
     * @param entityClass 实体类
     * @return 索引名称
     */
    default String getEntityIndexName(Class<?> entityClass) {
        Document document = entityClass.getDeclaredAnnotation(Document.class);
        if (Objects.nonNull(document)) {
            return document.indexName();
        }
        return null;
    }
}
