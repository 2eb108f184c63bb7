/*
 * Keeps one pooled DataSource per application code and builds each one lazily. findDataSource
 * reads under a per-code read lock. On a miss, findDetailsFromRepository elects one thread to load
 * the record through AppDataSourceServiceAsync and create the pool through the event listener,
 * while the other threads wait. notifyCacheRefresh publishes a code over a Redis topic, and each
 * subscribed instance drops and closes its copy in clearCache, so the next lookup rebuilds it.
 */
package com.torvevio.nebula.datasource.service.internal;

import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.event.RequestMultiDataSourceEventListener;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RTopic;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 租户数据源缓存提供者
 */
public final class AppDataSourceCacheProvider {
	private static final Logger log = LoggerFactory.getLogger(AppDataSourceCacheProvider.class);
	private static final String APPDATASOURCE_APPCODE_EVENT_CHANGE = "_APPDATASOURCE_APPCODE_EVENT_CHANGE";

	// 数据源Map
	private Map<String, DataSource> dataSourceMap = new ConcurrentHashMap<String, DataSource>();

	/**
	 * One lock pair per code, created on first use and never removed, so builds for different
	 * codes do not block each other.
	 */
	private Map<String, ReentrantReadWriteLock> dataSourceLockMapping = Maps.newConcurrentMap();
	/**
	 * Holds, per code, the thread that is building its pool, or null; compareAndSet on it elects
	 * the builder.
	 */
	private Map<String, AtomicReference<Thread>> flashingAtomicReferenceMapping = Maps.newConcurrentMap();

	@Autowired
	private RedissonClient redissonClient;
	@Autowired
	private AppDataSourceServiceAsync appDataSourceServiceAsync;
	@Autowired
	private RequestMultiDataSourceEventListener requestMultiDataSourceEventListener;

	/**
	 * @param appCode
	 *            数据源的应用编码
	 *            <p>
	 *            描述：根据应用编码清除缓存
	 */
	public void clearCache(String appCode) {
		// The write lock waits out readers and any running build of this code, so a pool is never
		// removed in the middle of a lookup.
		WriteLock writeLock = this.getWriteLockByAppCode(appCode);
		DataSource removed = null;
		writeLock.lock();
		try {
			removed = this.dataSourceMap.remove(appCode);
		} finally {
			writeLock.unlock();
		}
		// Closing runs after unlocking, so a slow shutdown does not stall lookups. A failed close
		// is only logged, and a code with no cached entry does nothing.
		if (removed instanceof AutoCloseable) {
			try {
				((AutoCloseable) removed).close();
			} catch (Exception e) {
				log.warn("关闭数据源失败:{}", appCode, e);
			}
		}
	}

	/**
	 * 根据应用编码获取该应用的写锁
	 * 
	 * @param appCode
	 *            数据源的应用编码
	 * @return 返回该数据源的写锁
	 */
	private WriteLock getWriteLockByAppCode(String appCode) {
		// Double-checked creation: the synchronized block stores only one lock per code, and the
		// loop re-reads the map until that lock is visible.
		while (this.dataSourceLockMapping.get(appCode) == null) {
			synchronized (this.dataSourceLockMapping) {
				if (this.dataSourceLockMapping.get(appCode) == null) {
					this.dataSourceLockMapping.put(appCode, new ReentrantReadWriteLock());
				}
			}
		}
		ReentrantReadWriteLock lock = this.dataSourceLockMapping.get(appCode);
		return lock.writeLock();
	}

	/**
	 * 根据应用编码获取该应用的读锁
	 * 
	 * @param appCode
	 *            数据源的应用编码
	 * @return 返回该数据源的读锁
	 */
	private ReadLock getReadLockByAppCode(String appCode) {
		while (this.dataSourceLockMapping.get(appCode) == null) {
			synchronized (this.dataSourceLockMapping) {
				if (this.dataSourceLockMapping.get(appCode) == null) {
					this.dataSourceLockMapping.put(appCode, new ReentrantReadWriteLock());
				}
			}
		}
		ReentrantReadWriteLock lock = this.dataSourceLockMapping.get(appCode);
		return lock.readLock();
	}

	/**
	 * 订阅数据源变化的redis事件：收到应用编码后清除该应用缓存的数据源，下次使用时重新构建
	 */
	@PostConstruct
	public void subscribeCacheRefresh() {
		RTopic topic = this.redissonClient.getTopic(APPDATASOURCE_APPCODE_EVENT_CHANGE);
		// Runs once after injection; each received code clears only that code's entry.
		topic.addListener(String.class, (channel, appCode) -> this.clearCache(appCode));
	}

	/**
	 * @param appCode
	 *            数据源的应用编码
	 *            <p>
	 *            描述:发布redis事件,通知持有的缓存刷新
	 */
	public void notifyCacheRefresh(String appCode) {
		if (StringUtils.isBlank(appCode)) {
			return;
		}
		RTopic topic = this.redissonClient.getTopic(APPDATASOURCE_APPCODE_EVENT_CHANGE);
		topic.publish(appCode);
	}

	/**
	 * @param appCode
	 *            数据源的应用编码
	 *            <p>
	 *            描述:查询数据源详细信息
	 */
	private void findDetailsFromRepository(String appCode) {
		ReadLock readLock = this.getReadLockByAppCode(appCode);
		// The caller holds this read lock, and a ReentrantReadWriteLock cannot upgrade a read lock
		// to a write lock, so it is released before writeLock.lock() below. Each exit path takes
		// it back, so the caller's finally unlock stays balanced.
		readLock.unlock();

		if (this.flashingAtomicReferenceMapping.get(appCode) == null) {
			synchronized (this.flashingAtomicReferenceMapping) {
				while (this.flashingAtomicReferenceMapping.get(appCode) == null) {
					this.flashingAtomicReferenceMapping.put(appCode, new AtomicReference<Thread>(null));
				}
			}
		}

		AtomicReference<Thread> atomicReference = null;
		boolean repeatFlashingRequest = false;

		// 只允许一个线程执行刷新，其余线程等待刷新结束后直接返回
		while (true) {
			Thread currentThread = Thread.currentThread();
			atomicReference = this.flashingAtomicReferenceMapping.get(appCode);

			if (repeatFlashingRequest && atomicReference.get() == null) {
				readLock.lock();
				return;
			}
			if (repeatFlashingRequest) {
				Thread.yield();
				continue;
			}
			if (atomicReference.compareAndSet(null, currentThread)) {
				break;
			}

			Thread.yield();
			repeatFlashingRequest = true;
		}

		WriteLock writeLock = this.getWriteLockByAppCode(appCode);
		writeLock.lock();
		try {
			// Another thread may have built the pool since this thread's miss, so an existing
			// entry is kept.
			if (this.dataSourceMap.get(appCode) != null) {
				return;
			}
			AppDataSource appDataSource = null;
			appDataSource = this.appDataSourceServiceAsync.doFindDetailsFromRepository(appCode);
			// 判断数据源是否为空
			if (appDataSource == null) {
				// With no record the map stays empty, so findDataSource returns null.
				return;
			}
			if (log.isDebugEnabled()) {
				log.debug("添加应用系统数据源,编码: {} DataSource", appDataSource.getAppCode());
			}

			DataSource dataSource = this.requestMultiDataSourceEventListener.onCreateDataSource(appDataSource);
			this.dataSourceMap.put(appCode, dataSource);
		} catch (InterruptedException | ExecutionException | RuntimeException e) {
			// Lookup and build failures are wrapped, and the finally block still clears the
			// builder mark and restores the read lock.
			throw new RuntimeException("应用系统数据库初始化失败", e);
		} finally {
			// The mark is cleared first so waiting threads can leave their loop; they then block
			// on the read lock until the write lock is released.
			atomicReference.set(null);
			writeLock.unlock();
			readLock.lock();
		}
	}

	/**
	 * @param appCode
	 *            数据源的应用编码
	 * @param dataSource
	 *            数据源
	 *            <p>
	 *            描述：将数据源放进缓存中
	 */
	public void addDataSource(String appCode, DataSource dataSource) {
		if (StringUtils.isBlank(appCode) || dataSource == null) {
			return;
		}
		this.dataSourceMap.put(appCode, dataSource);
	}

	/**
	 * @param appCode
	 *            数据源的应用编码
	 *            <p>
	 *            描述：根据应用编码来寻找对应的数据源
	 * @return 返回该数据源
	 */
	public DataSource findDataSource(String appCode) {
		if (StringUtils.isBlank(appCode)) {
			return null;
		}
		if (log.isDebugEnabled()) {
			log.debug("正在查询缓存中的数据源:{}", appCode);
		}

		// Held across the whole lookup, except while findDetailsFromRepository swaps it for the
		// write lock, so clearCache cannot interleave.
		ReadLock readLock = this.getReadLockByAppCode(appCode);
		readLock.lock();
		try {
			DataSource dataSource = this.dataSourceMap.get(appCode);
			if (dataSource == null) {
				if (log.isDebugEnabled()) {
					log.debug("未找到缓存的数据源，准备从默认数据库中查询并构建数据源:{}", appCode);
				}
				// 从数据库中查询应用对应的数据源信息后将其发送到缓存中
				this.findDetailsFromRepository(appCode);
				dataSource = this.dataSourceMap.get(appCode);
			}

			return dataSource;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 获取数据源map
	 * 
	 * @return 返回所有数据源map
	 */
	public Map<String, DataSource> dataSourceMaps() {
		// Returns the live map itself, not a copy.
		return this.dataSourceMap;
	}

}
