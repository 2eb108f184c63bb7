/*
 * Supplies the init thread pool with threads named in creation order: initProcess-thread-1,
 * initProcess-thread-2 and so on.
 */
package com.torvevio.nebula.init.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/**
 * InitProcessEnvironment线程产生器
 */
@Component
public class InitProcessEnvironmentThreadFactory implements ThreadFactory {

    /**
     * Atomic so that threads created concurrently still get distinct numbers.
     */
    private AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {

        // 执行异步的线程在这里配置使用的线程名称
        String threadName = "initProcess-thread-" + count.incrementAndGet();
        Thread initProcessEnvironmentThread = new Thread(r, threadName);
        return initProcessEnvironmentThread;
    }
}
