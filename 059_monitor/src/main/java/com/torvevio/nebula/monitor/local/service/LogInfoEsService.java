package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Searches log records held in Elasticsearch, filtered by application, address, class and method,
 * and a start-to-stop date range.
 */
public interface LogInfoEsService {

    /**
     * 分页-条件查询
     * @param conditionDto tenantCode, applicationName, ipAddr, methodName, javaClassName, startDate, stopDate
     * @param pageable pageable
     * @return org.springframework.data.domain.Page<com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo>
     */
    Page<LogInfo> findByConditions(LogInfoConditionDto conditionDto, Pageable pageable);
}
