/*
 * Supplies DefaultValidateCodeServiceImpl as the ValidateCodeService bean only when the context
 * has no other ValidateCodeService, so an application can replace it by declaring its own bean.
 */
package com.torvevio.nebula.common.config;

import com.torvevio.nebula.common.service.vcode.DefaultValidateCodeServiceImpl;
import com.torvevio.nebula.common.service.vcode.ValidateCodeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 校验码相关配置信息
 */
@Configuration
public class ValidateCodeConfig {

    /**
     * 实例化默认校验码服务
     */
    @Bean
    @ConditionalOnMissingBean
    public ValidateCodeService getValidateCodeService() {
        return new DefaultValidateCodeServiceImpl();
    }
}
