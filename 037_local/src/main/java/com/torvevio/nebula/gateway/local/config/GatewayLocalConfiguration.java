/*
 * Spring configuration for the gateway's local module. It enables JPA entity and repository
 * scanning in the local and boot packages, Elasticsearch repositories for logs, the gateway
 * properties and scheduling. It then registers the route cache services, the global filters, a
 * thread pool for persisting logs and a prototype task bean. Log tasks are fetched one per log
 * entry with a LogInfo argument and run on that pool.
 */
package com.torvevio.nebula.gateway.local.config;

import com.torvevio.nebula.gateway.local.filter.InterfaceAgentMonitorFilter;
import com.torvevio.nebula.gateway.local.filter.InterfaceInvokeMonitorFilter;
import com.torvevio.nebula.gateway.local.filter.RequestBodyGlobalFilter;
import com.torvevio.nebula.gateway.local.log.LogInfo;
import com.torvevio.nebula.gateway.local.log.LogPersistenceTask;
import com.torvevio.nebula.gateway.local.service.internal.GatewayDomainVoServiceImpl;
import com.torvevio.nebula.gateway.local.service.internal.GroovyInvokeCachedServiceImpl;
import com.torvevio.nebula.gateway.local.service.internal.TenantInfoFlowServiceImpl;
import com.torvevio.nebula.gateway.local.service.internal.TenantInfoVoServiceImpl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 网关本地模块的装配：实体与数据仓库（JPA、ES日志）、网关属性、定时任务，以及路由缓存服务、
 * 全局过滤器、日志持久化线程池和日志持久化任务
 */
@Configuration
@EntityScan(basePackages = {"com.torvevio.nebula.gateway.local.entity", "com.torvevio.nebula.gateway.boot.entity"})
@EnableJpaRepositories(basePackages = {"com.torvevio.nebula.gateway.local.repository", "com.torvevio.nebula.gateway.boot.repository"})
@EnableElasticsearchRepositories(basePackages = {"com.torvevio.nebula.gateway.local.log"})
@EnableConfigurationProperties(GatewayProperties.class)
@EnableScheduling
public class GatewayLocalConfiguration {

    // Plain singleton service beans built with no-argument constructors; their dependencies are
    // injected by Spring after construction.
    @Bean
    public TenantInfoVoServiceImpl tenantInfoVoService() {
        return new TenantInfoVoServiceImpl();
    }

    @Bean
    public GatewayDomainVoServiceImpl gatewayDomainVoService() {
        return new GatewayDomainVoServiceImpl();
    }

    @Bean
    public TenantInfoFlowServiceImpl tenantInfoFlowService() {
        return new TenantInfoFlowServiceImpl();
    }

    @Bean
    public GroovyInvokeCachedServiceImpl groovyInvokeCachedService() {
        return new GroovyInvokeCachedServiceImpl();
    }

    @Bean
    public RequestBodyGlobalFilter requestBodyGlobalFilter() {
        return new RequestBodyGlobalFilter();
    }

    @Bean
    public InterfaceInvokeMonitorFilter interfaceInvokeMonitorFilter() {
        return new InterfaceInvokeMonitorFilter();
    }

    @Bean
    public InterfaceAgentMonitorFilter interfaceAgentMonitorFilter() {
        return new InterfaceAgentMonitorFilter();
    }

    /**
     * 日志持久化线程池：日志写入ES不占用网关的请求线程
     */
    @Bean(name = "gateway_log_PersistenceThreadExecutor", destroyMethod = "shutdown")
    public ThreadPoolExecutor gatewayLogPersistenceThreadExecutor() {
        // Shared by the thread factory so threads are named gateway-log-persistence-1, -2 and so
        // on in creation order.
        AtomicInteger threadNumber = new AtomicInteger(1);
        // Pool size follows the host's CPU count, read once when the bean is created.
        int processors = Runtime.getRuntime().availableProcessors();
        // Extra threads beyond the core count start only once the 10000-slot queue is full. With 8
        // CPUs, 8 threads run until 10000 tasks are waiting, then up to 16. Threads above the core
        // count die after 60 idle seconds.
        return new ThreadPoolExecutor(processors, processors * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10000),
                runnable -> {
                    Thread thread = new Thread(runnable, "gateway-log-persistence-" + threadNumber.getAndIncrement());
                    // Daemon threads do not keep the JVM alive at shutdown, so queued log tasks
                    // can be lost when the process exits.
                    thread.setDaemon(true);
                    return thread;
                }, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 每条日志一个持久化任务，由监听器通过 getBean(LogPersistenceTask.class, logInfo) 获取
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public LogPersistenceTask logPersistenceTask(LogInfo logInfo) {
        // Prototype scope means each getBean call with a LogInfo creates a new task, with Spring
        // passing that argument to this method.
        return new LogPersistenceTask(logInfo);
    }
}
