/*
 * Registers TenantRequestEventListenerForSecurity as the RequestTenantInfoEventListener when the
 * application defines none of its own.
 */
package com.torvevio.nebula.security.local.config;

import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.security.local.notifier.TenantRequestEventListenerForSecurity;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TenantRequestEventConfig {

    @ConditionalOnMissingBean
    @Bean
    public RequestTenantInfoEventListener getTenantRequestEventListener(){
        // Returned only while no other RequestTenantInfoEventListener bean exists.
        return new TenantRequestEventListenerForSecurity();
    }



}
