package com.torvevio.nebula.gateway.boot.service.internal;

import com.torvevio.nebula.gateway.boot.service.MicroServiceForNacosService;

import org.springframework.stereotype.Service;

/**
 * 资源桶对应的nacos配置信息服务实现
 * </p>
 *
 */
@Service
public class MicroServiceForNacosServiceImpl implements MicroServiceForNacosService {
}
