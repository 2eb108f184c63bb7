/*
 * Supplies SmsServiceAdapter as the SmsService bean only when the context holds no other
 * SmsService, so an application can replace it by declaring its own bean.
 */
package com.torvevio.nebula.common.config;

import com.torvevio.nebula.common.service.sms.SmsService;
import com.torvevio.nebula.common.service.sms.SmsServiceAdapter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 短信验证码相关配置信息
 */
@Configuration
public class SmsCodeConfig {

    /**
     * 实例化默认短信接口适配器
     */
    @Bean
    @ConditionalOnMissingBean
    public SmsService getSmsService() {
        return new SmsServiceAdapter();
    }
}
