/*
 * Sets up the shared executor for asynchronous tasks, a prototype factory for AsyncTask objects,
 * and a startup check on task handlers. The executor bean sizes itself from the processor count,
 * and its threads take their names from a counter held on this configuration. After the context is
 * running, run inspects every AsyncThreadHandler bean and stops the JVM if any of them is not
 * prototype-scoped.
 */
package com.torvevio.nebula.common.config;

import com.torvevio.nebula.common.service.async.AsyncTask;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.common.service.async.AsyncTaskThreadPoolExecutor;
import com.torvevio.nebula.common.service.async.AsyncThreadHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * 异步并发任务线程池配置类
 */
@SuppressWarnings("rawtypes")
@Configuration
public class AsyncTaskConfig implements CommandLineRunner {

    /**
     * Numbers worker threads from 1 upward and is shared by every thread the factory creates, so
     * thread names stay unique within this executor.
     */
    private AtomicInteger threadPoolCount = new AtomicInteger(1);
    @Autowired
    private ApplicationContext applicationContext;

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncTaskConfig.class);

    @Bean("_asyncTaskExecutor")
    public ExecutorService getThreadPoolExecutor() {
        // Pool size is the processor count with a floor of 8: 4 processors give 8 threads, 16 give
        // 16. Core and maximum sizes get the same value, and the queue has no capacity bound.
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        if (availableProcessors < 8) {
            availableProcessors = 8;
        }
        return new AsyncTaskThreadPoolExecutor(
                availableProcessors,
                availableProcessors,
                1l,
                TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread newThread = new Thread(r, "nebula_sync_task_thread_" + threadPoolCount.getAndIncrement());
                        return newThread;
                    }
                });
    }

    /**
     * Prototype scope means each lookup builds a fresh AsyncTask around the runnable and handler
     * list it receives.
     */
    @Bean("_asyncTask")
    @Scope("prototype")
    public AsyncTask getAsyncTask(AsyncTaskRunnable<?> asyncTaskRunnable, List<AsyncThreadHandler> asyncThreadHandlers) {
        return new AsyncTask(asyncTaskRunnable, asyncThreadHandlers);
    }

    @Override
    public void run(String... args) throws Exception {
        String[] beanNames = applicationContext.getBeanNamesForType(AsyncThreadHandler.class);
        if (null != beanNames && beanNames.length > 0) {
            String beanName = null;
            for (int index = 0, len = beanNames.length; index < len; index++) {
                beanName = beanNames[index];
                // Any handler that is not prototype-scoped stops the application at startup with
                // exit status 500, after its bean name is logged. When there are no handlers at
                // all, only a warning is logged and startup continues.
                if (!applicationContext.isPrototype(beanName)) {
                    LOGGER.error("启动应用程序时发现bean name为：{} 的AsyncThreadHandler接口实现，其注册到IOC容器时对象作用范围并非“prototype”，请检查并更正后再启动应用程序！", beanName);
                    System.exit(500);
                }
            }
        } else {
            LOGGER.warn("启动应用程序时发现系统中没有任何关于AsyncThreadHandler接口的具体实现，请检查配置信息!");
        }
    }
}
