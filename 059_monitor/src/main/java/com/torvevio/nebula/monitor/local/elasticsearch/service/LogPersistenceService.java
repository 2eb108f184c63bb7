/*
 * Declares one operation that stores a single log record.
 */
package com.torvevio.nebula.monitor.local.elasticsearch.service;

import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;

public interface LogPersistenceService {
    public void saveLogInfo(LogInfo logInfo);
}
