/*
 * Archives the interface monitoring logs once a day at 1 a.m., as the annotation's cron expression
 * sets, by delegating to an optional archive service. The job quietly skips when that service is
 * absent and logs any failure.
 */
package com.torvevio.nebula.monitor.local.task;

import com.torvevio.nebula.monitor.local.service.LogInfoArchiveService;
import com.torvevio.nebula.task.annotations.DynamicTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 系统监控定时任务
 * </p>
 *
 */
@Component
public class MonitorTaskJob {

    private static final Logger log = LoggerFactory.getLogger(MonitorTaskJob.class);

    /**
     * With required set to false, the context starts without this bean and the field stays null.
     */
    @Autowired(required = false)
    private LogInfoArchiveService logInfoArchiveService;

    /**
     * 接口日志的归档
     */
    @DynamicTaskService(cornExpression = "0 0 1 ? * * ", taskDesc = "负责进行接口监控日志的归档工作（每天凌晨1点运行")
    public void archiveLogInfo() {
        if (logInfoArchiveService == null) {
            return;
        }
        // Catching here keeps an archive error from propagating out of the scheduled call; it is
        // only logged.
        try {
            logInfoArchiveService.archiveLog();
        } catch (Exception e) {
            log.error("接口监控日志的归档发生错误", e);
        }

    }
}
