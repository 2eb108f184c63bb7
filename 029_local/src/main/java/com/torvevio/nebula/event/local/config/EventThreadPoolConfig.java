/*
 * Registers a one-thread task scheduler bean for the event data validity work, which Spring stops
 * through shutdown when the context is destroyed. The scheduler's own thread factory builds each
 * worker itself. Every worker is non-daemon and gets the application context class loader, so
 * tasks see the same classes as the application beans.
 */
package com.torvevio.nebula.event.local.config;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Description:
 * 创建事件核心线程池
 */
@Configuration
public class EventThreadPoolConfig {

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * 事件数据有效性维护使用的单线程调度器
     */
    @Bean(name = "EVENT_DATA_VALIDITY_KEEPER", destroyMethod = "shutdown")
    public ThreadPoolTaskScheduler getInitProcessThreadPoolExecutor() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        //设置是否守护线程
        scheduler.setDaemon(false);
        //设置线程池中线程数量
        scheduler.setPoolSize(1);
        //设置线程工厂
        scheduler.setThreadFactory(new ThreadFactory() {
            // Counter used in thread names; it starts at 1, so the first worker is named
            // DATA_VALIDITY_TASK1.
            private AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread currentThread = new Thread(r);
                // The class loader is read from the injected context each time a thread is
                // created, so injection must be complete before the scheduler starts its first
                // thread.
                ClassLoader classLoader = applicationContext.getClassLoader();
                currentThread.setDaemon(false);
                currentThread.setName("DATA_VALIDITY_TASK" + count.getAndIncrement());
                currentThread.setContextClassLoader(classLoader);
                return currentThread;
            }
        });
        scheduler.setThreadNamePrefix("EVENT_KEEPER:");
        return scheduler;
    }

}
