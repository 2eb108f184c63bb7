package com.torvevio.nebula.gateway.local.log;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * 日志数据es实体类ElasticsearchRepository
 *
 */
public interface LogInfoEsRepository extends ElasticsearchRepository<LogInfo, String> {

}
