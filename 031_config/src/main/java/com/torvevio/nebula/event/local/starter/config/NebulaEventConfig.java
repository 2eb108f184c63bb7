/*
 * Spring configuration that binds EventProperties, scans the event package tree, and registers
 * event beans. A persistence processor is picked by the event.scheme property, so at most one of
 * the nacos and redis processors is created. The transaction definition, validity keeper and reset
 * task are each registered only when the context has no bean of that type yet, so an application
 * can supply its own.
 */
package com.torvevio.nebula.event.local.starter.config;

import com.torvevio.nebula.event.local.repository.NacosDataPersistenceProcessor;
import com.torvevio.nebula.event.local.repository.RedisDataPersistenceProcessor;
import com.torvevio.nebula.event.local.service.internal.LocalEventDataValidityKeeper;
import com.torvevio.nebula.event.local.task.EventDataValidityReset;
import com.torvevio.nebula.event.sdk.model.EventProperties;
import com.torvevio.nebula.event.sdk.service.EventDataPersistenceProcessor;
import com.torvevio.nebula.event.sdk.service.EventDataValidityKeeper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Configuration
@EnableConfigurationProperties({EventProperties.class})
@ComponentScan(basePackages = {"com.torvevio.nebula.event"})
public class NebulaEventConfig {

    /**
     * nacos持久方案
     */
    @Bean
    @ConditionalOnProperty(name = "event.scheme", havingValue = "nacos")
    public EventDataPersistenceProcessor getNacosDataPersistenceProcessor() {
        // Created only when event.scheme is exactly "nacos"; if the property is absent or has
        // another value, neither processor here is registered.
        return new NacosDataPersistenceProcessor();
    }


    /**
     * redis持久方案
     */
    @Bean
    @ConditionalOnProperty(name = "event.scheme", havingValue = "redis")
    public EventDataPersistenceProcessor getRedisDataPersistenceProcessor() {
        // Both conditions read the same property, so these two beans never coexist.
        return new RedisDataPersistenceProcessor();
    }

        @Bean
        @ConditionalOnMissingBean
        public TransactionDefinition transactionDefinition() {
            DefaultTransactionDefinition defult = new DefaultTransactionDefinition();
            // The timeout is in seconds, so event transactions may run up to three minutes.
            defult.setTimeout(180);
            defult.setName("event事务");
            return defult;
        }

    /**
     * 可用事件的操作
     */
    @Bean
    @ConditionalOnMissingBean
    public EventDataValidityKeeper getEventDataValidityKeeper() {
        // Fallback keeper, used only if no other EventDataValidityKeeper bean is defined.
        return new LocalEventDataValidityKeeper();
    }

    /**
     * 定时初始化任务
     */
    @Bean("eventDataValidityReset")
    @ConditionalOnMissingBean
    public EventDataValidityReset getEventDataValidityReset() {
        // The explicit bean name lets other code look the task up as "eventDataValidityReset".
        return new EventDataValidityReset();
    }


}
