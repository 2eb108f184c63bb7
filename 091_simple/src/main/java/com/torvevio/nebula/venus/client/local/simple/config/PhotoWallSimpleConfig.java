package com.torvevio.nebula.venus.client.local.simple.config;

import org.springframework.context.annotation.Configuration;

/**
 * 照片墙节点配置信息
 *
 */
@Configuration
public class PhotoWallSimpleConfig {
}
