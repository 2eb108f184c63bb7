/*
 * Spring configuration for the table client that scans its entities, repositories and components,
 * and exposes a two-thread executor for table model pushes whose threads take the application
 * context's class loader, read when each thread is created.
 */
package com.torvevio.nebula.table.client.local.config;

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
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

@Configuration
@EntityScan(basePackages = { "com.torvevio.nebula.table.client.local.entity" })
@EnableJpaRepositories(basePackages = { "com.torvevio.nebula.table.client.local.repository" })
@ComponentScan(basePackages = { "com.torvevio.nebula.table.client" })
@Component(value = "tableClientAutoConfiguration")
public class TableClientAutoConfiguration {

	@Autowired
	private ApplicationContext applicationContext;

	@Bean(value = "TableModelPushThreadExecutor")
	public ThreadPoolExecutor getTableModelPushThreadExecutor()  {
		// Core and maximum size are both 2, so extra tasks wait in the unbounded queue and are not
		// rejected; the 10-second keep-alive does not retire core threads by default.
		ThreadPoolExecutor tableModelPushThreadExecutor = new ThreadPoolExecutor(2, 2, 10, 
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
			// The counter is shared by every thread this factory makes, so a replacement thread
			// gets the next number, such as 3.
			private AtomicInteger count = new AtomicInteger(0);

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "TableModelPushThreadExecutor" + count.incrementAndGet());
				ClassLoader classLoader = applicationContext.getClassLoader();
				thread.setContextClassLoader(classLoader);
				// Non-daemon pool threads keep the JVM alive until the executor is shut down.
				thread.setDaemon(false);
				return thread;
			}
		});

		return tableModelPushThreadExecutor;
	}
}
