package com.torvevio.nebula.monitor.local.elasticsearch.modle.repository;

import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfoArchive;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * <p>Title: LogInfoArchiveEsRepository</p>
 */
public interface LogInfoArchiveEsRepository extends ElasticsearchRepository<LogInfoArchive, String> {

}
