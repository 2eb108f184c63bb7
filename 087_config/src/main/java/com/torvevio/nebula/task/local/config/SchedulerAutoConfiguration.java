/*
 * Registers three thread pools as Spring beans for the dynamic task module and enables entity, JPA
 * repository, Elasticsearch repository and component scanning over its packages. Every thread any
 * of the three pools creates is non-daemon and gets the application context's class loader as its
 * context class loader, so tasks running on it resolve classes the same way the context does.
 */
package com.torvevio.nebula.task.local.config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Configuration of the dynamic task module: entity and repository scanning,
 * and the thread pools used for loading and running dynamic tasks.
 */
@Configuration
@EntityScan(basePackages = { "com.torvevio.nebula.task.local.entity" })
@EnableJpaRepositories(basePackages = { "com.torvevio.nebula.task.local.repository" })
@ComponentScan(basePackages = { "com.torvevio.nebula.task" })
@Component("_schedulerConfig")
@EnableElasticsearchRepositories(basePackages = {"com.torvevio.nebula.task.local.log"})
public class SchedulerAutoConfiguration {

	// Read only inside the thread factories, when a pool creates a thread.
	@Autowired
	private ApplicationContext applicationContext;

	@Bean(name = "platform_dTaskMasterKeeperThreadExecutor")
	public ThreadPoolExecutor getDynamicTaskMasterKeeperThreadExecutor() {
		// Core and maximum are both 2 and the queue is unbounded, so the pool never grows past two
		// threads and extra tasks wait in the queue. The 10-second keep-alive only affects threads
		// above the core size, which this pool never creates.
		ThreadPoolExecutor dynamicTaskMasterKeeperThreadExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private AtomicInteger count = new AtomicInteger(0);

					@Override
					public Thread newThread(Runnable r) {
						// incrementAndGet starts from 0, so the first thread is named
						// ..._MasterKeeperThread_1 and the second ..._2.
						Thread thread = new Thread(r, "platform_DynamicTask_MasterKeeperThread_" + count.incrementAndGet());
						ClassLoader classLoader = applicationContext.getClassLoader();
						thread.setContextClassLoader(classLoader);
						// Non-daemon threads keep the JVM running until the executor is shut down.
						thread.setDaemon(false);

						return thread;
					}
				});
		return dynamicTaskMasterKeeperThreadExecutor;
	}

	@Bean(name = "platform_dynamicTaskLoadingThreadScheduler")
	public ThreadPoolTaskScheduler getInitProcessThreadPoolExecutor() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.setBeanName("platform_dynamicTaskMSThreadScheduler");
		scheduler.setDaemon(false);
		// Up to 50 threads can run scheduled work at once.
		scheduler.setPoolSize(50);
		// This factory names each thread itself; getAndIncrement starts at 1, giving
		// ..._LoadingThread_1, then ..._2.
		scheduler.setThreadFactory(new ThreadFactory() {
			private AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread currentThread = new Thread(r);
				ClassLoader classLoader = applicationContext.getClassLoader();
				currentThread.setDaemon(false);
				currentThread.setName("platform_DynamicTask_LoadingThread_" + count.getAndIncrement());
				currentThread.setContextClassLoader(classLoader);

				return currentThread;
			}
		});
		scheduler.setThreadNamePrefix("platform_dynamicTaskMSThreadScheduler_");

		return scheduler;
	}

	@Bean(name = "platform_dynamicTaskScheduler")
	public ThreadPoolTaskScheduler getThreadPoolTaskScheduler() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.setBeanName("platform_dynamicTaskScheduler");
		scheduler.setDaemon(false);
		// The same 50-thread setup as the loading scheduler, but as a separate pool, so its tasks
		// do not compete with loading work.
		scheduler.setPoolSize(50);
		scheduler.setThreadFactory(new ThreadFactory() {
			private AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread currentThread = new Thread(r);
				ClassLoader classLoader = applicationContext.getClassLoader();
				currentThread.setDaemon(false);
				// Threads are numbered from 1, giving platform_DynamicTask_1,
				// platform_DynamicTask_2 and so on.
				currentThread.setName("platform_DynamicTask_" + count.getAndIncrement());
				currentThread.setContextClassLoader(classLoader);

				return currentThread;
			}
		});
		scheduler.setThreadNamePrefix("platform_");

		return scheduler;
	}
}
