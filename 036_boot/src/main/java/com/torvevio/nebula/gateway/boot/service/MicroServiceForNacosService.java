package com.torvevio.nebula.gateway.boot.service;

/**
 * 资源桶对应的nacos配置信息服务接口
 * </p>
 *
 */
public interface MicroServiceForNacosService {

}
