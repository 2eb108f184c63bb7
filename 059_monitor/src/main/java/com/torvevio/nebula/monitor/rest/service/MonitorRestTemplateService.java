/*
 * Contract for obtaining the monitored REST template used for outgoing calls.
 */
package com.torvevio.nebula.monitor.rest.service;

import com.torvevio.nebula.monitor.rest.template.MonitorRestTemplate;

/**
 * rest监控 请求模板服务 接口
 */
public interface MonitorRestTemplateService {

    public MonitorRestTemplate getRestTemplate();
}
