package com.torvevio.nebula.monitor.local.service;

/**
 * 接口调用日志的归档服务
 */
public interface LogInfoArchiveService {

    /**
     * 将超过本应用日志保存周期的接口调用日志从日志索引移入归档索引
     */
    void archiveLog();
}
