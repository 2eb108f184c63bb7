/*
 * Saves one LogInfo through logInfoEsRepository: blank log ids are skipped, records without a
 * response time are saved only if their id is absent, and records with a response time are always
 * saved.
 */
package com.torvevio.nebula.gateway.local.log;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 日志持久化任务类
 *
 */
public class LogPersistenceTask implements Runnable {

	private LogInfo logInfo;

	@Autowired
	private LogInfoEsRepository logInfoEsRepository;

	public LogPersistenceTask(LogInfo logInfo) {
		this.logInfo = logInfo;
	}

	@Override
	public void run() {
		if (StringUtils.isBlank(logInfo.getLogId())) {
			return;
		}

		// 尚无响应信息时，若该日志已存在则不再覆盖
		if (logInfo.getResponseTime() == null) {
			if (logInfoEsRepository.existsById(logInfo.getLogId())) {
				return;
			}

			logInfoEsRepository.save(logInfo);
			return;
		}

		logInfoEsRepository.save(logInfo);
	}
}
