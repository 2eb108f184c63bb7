/*
 * Binds the export cleanup settings from Spring properties, each with a default: the task is
 * enabled, the cleanup cron, a four-hour age threshold, and the application name.
 */
package com.biz.crm.mn.common.web.log.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class ExportTaskConfig {
    @Value("${export.task.is-open:true}")
    private Boolean isOpen;
    @Value("${export.task.clean-cron:0 2/30 * * * ?}")
    private String cleanCron;
    @Value("${export.task.save-hour:4}")
    private Integer saveHour;
    @Value("${spring.application.name:default}")
    private String appName;
}
