/*
 * Keeps one lazily built DataSource per application code and hands it out under a per-code
 * read/write lock. findDataSource reads under the read lock. On a miss, findDetailsFromRepository
 * drops that lock and lets a single thread per code load the record and build the pool under the
 * write lock while the others spin. It re-takes the read lock before returning. clearCache removes
 * and closes an entry under the write lock, and notifyCacheRefresh publishes the code on a
 * Redisson topic.
 */
package com.torvevio.platform.datasource.service.internal;

import com.torvevio.platform.datasource.entity.AppDataSource;
import com.torvevio.platform.datasource.event.RequestMultiDataSourceEventListener;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RTopic;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据源缓存
 */
public final class AppDataSourceCacheProvider {
	
	private static final Logger log = LoggerFactory.getLogger(AppDataSourceCacheProvider.class);
	/**
	 * 缓存各种数据源{@link DataSource}应用的链接对象
	 */
	private Map<String, DataSource> dataSourceMap = new ConcurrentHashMap<>();

	/**
	 * 每个应用具备的独立的读和写锁
	 */
	private Map<String, ReentrantReadWriteLock> dataSourceLockMapping = Maps.newConcurrentMap();

	/**
	 * 每个应用具备一个初始化的缓存Flash请求表
	 */
	private Map<String, AtomicReference<Thread>> flashingAtomicReferenceMapping = Maps.newConcurrentMap();

	@Autowired
	private RedissonClient redissonClient;
	
	@Autowired
	private AppDataSourceServiceAsync appDataSourceServiceAsync;

	/**
	 * Turns a loaded record into a DataSource; it is called only while that app's write lock is
	 * held.
	 */
	@Autowired
	private RequestMultiDataSourceEventListener requestMultiDataSourceEventListener;

	/**
	 * 清除缓存中的datasource
	 * 
	 * @param appCode
	 */
	public void clearCache(String appCode) {
		// The write lock waits for every reader in findDataSource to finish, so no caller is
		// handed a pool while it is being closed.
		WriteLock writeLock = this.getWriteLockByAppCode(appCode);
		writeLock.lock();
		try {
			DataSource removed = dataSourceMap.remove(appCode);
			// Close failures are logged and swallowed; the entry is already gone from the map
			// either way.
			if (removed instanceof AutoCloseable) {
				try {
					((AutoCloseable) removed).close();
				} catch (Exception e) {
					log.warn("关闭数据源失败:{}", appCode, e);
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 根据编码获取制定的写锁
	 * 
	 * @param appCode 应用编码
	 * @return 写锁
	 */
	private WriteLock getWriteLockByAppCode(String appCode) {
		// Double-checked lazy creation: the synchronized block makes concurrent callers for a new
		// code share one lock instance.
		while (dataSourceLockMapping.get(appCode) == null) {
			synchronized (dataSourceLockMapping) {
				if (dataSourceLockMapping.get(appCode) == null) {
					dataSourceLockMapping.put(appCode, new ReentrantReadWriteLock());
				}
			}
		}
		ReentrantReadWriteLock lock = dataSourceLockMapping.get(appCode);
		return lock.writeLock();
	}

	/**
	 * 根据编码获取读锁
	 * 
	 * @param appCode 应用编码
	 * @return 读锁
	 */
	private ReadLock getReadLockByAppCode(String appCode) {
		while (dataSourceLockMapping.get(appCode) == null) {
			synchronized (dataSourceLockMapping) {
				if (dataSourceLockMapping.get(appCode) == null) {
					dataSourceLockMapping.put(appCode, new ReentrantReadWriteLock());
				}
			}
		}
		ReentrantReadWriteLock lock = dataSourceLockMapping.get(appCode);
		return lock.readLock();
	}

	/**
	 * 通知其他节点缓存需要刷新
	 * 
	 * @param appCode 应用编码
	 */
	public void notifyCacheRefresh(String appCode) {
		if (StringUtils.isBlank(appCode)) {
			return;
		}
		RTopic topic = redissonClient.getTopic(APPDATASOURCE_APPCODE_EVENT_CHANGE);
		topic.publish(appCode);
	}

	/**
	 * 应用数据源变更事件的主题
	 */
	private static final String APPDATASOURCE_APPCODE_EVENT_CHANGE = "_APPDATASOURCE_APPCODE_EVENT_CHANGE";

	/**
	 * 从持久层里查询appCode对应的应用数据源信息
	 * 
	 * @param appCode 应用编码
	 */
	private void findDetailsFromRepository(String appCode) {
		// Called with the caller's read lock held. A ReentrantReadWriteLock cannot upgrade a read
		// lock to its write lock, so the read lock is released here and re-taken on every exit
		// path.
		ReadLock readLock = this.getReadLockByAppCode(appCode);
		readLock.unlock();
		// do not locked
		if (flashingAtomicReferenceMapping.get(appCode) == null) {
			synchronized (flashingAtomicReferenceMapping) {
				while (flashingAtomicReferenceMapping.get(appCode) == null) {
					flashingAtomicReferenceMapping.put(appCode, new AtomicReference<>(null));
				}
			}
		}
		AtomicReference<Thread> atomicReference = null;
		boolean repeatFlashingRequest = false;
		// Only the thread whose compareAndSet moves the flag from null to itself goes on to load.
		// Any other thread yields until the loader clears the flag, then re-takes the read lock
		// and returns, so its caller re-reads the map.
		for (;;) {
			Thread currentThread = Thread.currentThread();
			atomicReference = flashingAtomicReferenceMapping.get(appCode);
			if (repeatFlashingRequest && atomicReference.get() == null) {
				readLock.lock();
				return;
			}
			if (repeatFlashingRequest) {
				Thread.yield();
				continue;
			} else if (atomicReference.compareAndSet(null, currentThread)) {
				break;
			} else {
				Thread.yield();
				repeatFlashingRequest = true;
			}
		}
		
		WriteLock writeLock = this.getWriteLockByAppCode(appCode);
		writeLock.lock();
		try {
			// Re-checked under the write lock, since another thread may have built the pool
			// between the caller's miss and this point.
			if (dataSourceMap.get(appCode) != null) {
				return;
			}
			AppDataSource appDataSource = appDataSourceServiceAsync.doFindDetailsFromRepository(appCode);
			// With no stored record nothing is cached, and findDataSource then returns null.
			if (appDataSource == null) {
				return;
			}
			log.debug("添加应用系统数据源,编码: {} DataSource", appDataSource.getAppCode());
			DataSource dataSource = this.requestMultiDataSourceEventListener.onCreateDataSource(appDataSource);
			dataSourceMap.put(appCode, dataSource);
		}catch(InterruptedException | ExecutionException | RuntimeException e) {
			throw new RuntimeException("应用系统数据库初始化失败", e);
		}finally {
			// Clearing the flag releases the spinning threads; they get the read lock only after
			// the write lock is released. The read lock is restored so the caller's finally can
			// unlock it.
			atomicReference.set(null);
			writeLock.unlock();
			readLock.lock();
		}
	}

	/**
	 * 向缓存中加入新的数据源
	 * 
	 * @param appCode    应用编码
	 * @param dataSource 数据源
	 */
	public void addDataSource(String appCode, DataSource dataSource) {
		if (StringUtils.isBlank(appCode) || dataSource == null) {
			return;
		}
		// Replaces any earlier entry for the code without taking the per-app lock.
		dataSourceMap.put(appCode, dataSource);
	}

	/**
	 * 根据编码查询已存在的数据源，如果查询不到，即刻初始化构建
	 * 
	 * @param appCode 应用编码
	 * @return 数据源
	 */
	public DataSource findDataSource(String appCode) {

		if (StringUtils.isBlank(appCode)) {
			return null;
		}

		log.debug("正在查询缓存中的数据源:{}", appCode);

		ReadLock readLock = this.getReadLockByAppCode(appCode);
		readLock.lock();
		try {
			DataSource dataSource = dataSourceMap.get(appCode);
			if (dataSource == null) {
				log.debug("未找到缓存的数据源，准备从默认数据库中查询并构建数据源:{}", appCode);
				// The read lock is dropped and re-taken inside this call, so the map is read again
				// rather than trusting the first miss.
				this.findDetailsFromRepository(appCode);
				dataSource = dataSourceMap.get(appCode);
			}
			return dataSource;
		} finally {
			readLock.unlock();
		}
	}
}
