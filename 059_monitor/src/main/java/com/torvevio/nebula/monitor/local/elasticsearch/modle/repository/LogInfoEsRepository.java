package com.torvevio.nebula.monitor.local.elasticsearch.modle.repository;

import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * 日志数据持久化服务类
 */
public interface LogInfoEsRepository extends ElasticsearchRepository<LogInfo,String> {

}
