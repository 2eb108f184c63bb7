package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.gateway.local.log.LogInfo;

import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.core.SearchHits;

/**
 * ES 日志存储接口
 *
 */
public interface LogInfoEsService {
    /**
     * 分页查询接口
     *
     * @param conditionDto
     * @param pageable
     * @return
     */
    SearchHits<LogInfo> findByConditions(LogInfoConditionDto conditionDto, Pageable pageable);

}
