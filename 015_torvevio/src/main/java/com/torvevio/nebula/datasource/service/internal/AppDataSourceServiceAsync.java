package com.torvevio.nebula.datasource.service.internal;

import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.repository.AppDataSourceRepository;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class AppDataSourceServiceAsync {

	@Autowired
	@Lazy
	private AppDataSourceRepository appDataSourceRepository;

	@Autowired
	@Qualifier("_defaultDatasourceExecutor")
	@Lazy
	// typed by its interface, so the lazy-resolution proxy is a JDK proxy (a class proxy of a
	// JDK class cannot be generated on Java 17)
	private ExecutorService threadPoolExecutor;

	/**
	 * 在线程池中查询数据源并等待结果
	 * 
	 * @param appCode
	 *            数据源标识
	 * @return 返回数据源AppDataSource
	 */
	public AppDataSource doFindDetailsFromRepository(final String appCode) throws ExecutionException, InterruptedException {
		// The query runs on a pool thread, so thread-bound state of the caller, such as its
		// transaction, does not apply to it.
		Future<AppDataSource> future = this.threadPoolExecutor.submit(new Callable<AppDataSource>() {
			@Override
			public AppDataSource call() throws Exception {
				AppDataSource appDataSource = appDataSourceRepository.findByCode(appCode);
				return appDataSource;
			}
		});
		// Blocks until the query finishes. Query failures arrive wrapped in ExecutionException. A
		// missing row yields null.
		return future.get();
	}

}
