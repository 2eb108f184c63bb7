/*
 * Supplies DefaultCheckCodeServiceImpl as the CheckCodeService bean only when the context holds no
 * other CheckCodeService, so an application can replace it by declaring its own bean.
 */
package com.torvevio.nebula.common.config;

import com.torvevio.nebula.common.service.ccode.CheckCodeService;
import com.torvevio.nebula.common.service.ccode.DefaultCheckCodeServiceImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 校验相关配置信息
 */
@Configuration
public class CheckCodeConfig {

    /**
     * 实例化默认校验码服务
     */
    @Bean
    @ConditionalOnMissingBean
    public CheckCodeService getCheckCodeService() {
        return new DefaultCheckCodeServiceImpl();
    }
}
