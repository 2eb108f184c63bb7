/*
 * Writes one interface-call log entry to Elasticsearch through the Spring Data repository. A null
 * entry is ignored.
 */
package com.torvevio.nebula.monitor.local.elasticsearch.service.Impl;

import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoEsRepository;
import com.torvevio.nebula.monitor.local.elasticsearch.service.LogPersistenceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 将一条接口调用日志写入日志索引（以logId为文档编号）
 */
@Service
public class LogPersistenceServiceImpl implements LogPersistenceService {

    @Autowired
    private LogInfoEsRepository logInfoEsRepository;

    @Override
    public void saveLogInfo(LogInfo logInfo) {
        // Null input returns without writing anything and without throwing.
        if (logInfo == null) {
            return;
        }
        // save indexes the document under its @Id value, so saving again with the same id replaces
        // the stored document.
        logInfoEsRepository.save(logInfo);
    }
}
