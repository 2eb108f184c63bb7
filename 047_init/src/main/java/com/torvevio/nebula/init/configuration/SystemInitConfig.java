/*
 * Starts per-tenant initialization once the Spring application has started, and defines the thread
 * pool that runs it. Spring calls run after the context is refreshed, and run hands off to
 * InitProcessEnvironmentHandle.initAll. Each tenant's work then runs, through the @Async name on
 * InitProcessEnvironmentForAppCodeTask.init, on the initProcessThreadPoolExecutor bean declared
 * here.
 */
package com.torvevio.nebula.init.configuration;

import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.torvevio.nebula.init.service.InitProcessEnvironmentHandle;
import com.torvevio.nebula.init.service.InitProcessEnvironmentThreadFactory;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

/**
 * 启动用的配置类，主要用于使用CommandLineRunner
 */
@Configuration
@Component(value = "systemInitConfig")
@ComponentScan(basePackages = {"com.torvevio.nebula.init"})
@EnableAsync
public class SystemInitConfig implements CommandLineRunner {

    @Autowired
    private InitProcessEnvironmentHandle initProcessEnvironmentHandle;

    @Override
    public void run(String... args) throws Exception {
        // Returns as soon as every tenant task has been submitted, so startup does not wait for
        // initialization to finish.
        initProcessEnvironmentHandle.initAll();
    }

    /**
     * 初始化方法的专用线程池
     *
     * @param appDataSourceService        AppDataSourceService
     * @param initProcessThreadFactory InitProcessEnvironmentThreadFactory
     * @return ThreadPoolExecutor
     */
    @Bean(value = "initProcessThreadPoolExecutor")
    @ConditionalOnMissingBean(name = "initProcessThreadPoolExecutor")
    public ThreadPoolExecutor getInitProcessThreadPoolExecutor(
            AppDataSourceService appDataSourceService,
            InitProcessEnvironmentThreadFactory initProcessThreadFactory) {
        // Five core threads, ten at most, and extra threads are dropped after one idle minute;
        // because the deque has no capacity bound, a sixth concurrent tenant waits in the queue
        // rather than starting a new thread.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                5, 10, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<>(), initProcessThreadFactory);
        return threadPoolExecutor;
    }
}
