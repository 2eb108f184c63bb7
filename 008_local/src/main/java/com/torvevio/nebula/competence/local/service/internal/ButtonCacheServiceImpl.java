/*
 * Caches button views per tenant code in a static map and answers "which buttons carry this
 * competence code" from that cache. findByCompetenceCode reads under a shared read lock. When the
 * tenant's map is empty, findDetailsFromRepository drops the read lock and elects one thread
 * through a compareAndSet to reload, while the other threads wait. The loader splits all
 * repository buttons into pages and runs one ButtonEntityCacheQueryTask per page on a dedicated
 * executor. It then merges their maps and stores the result under the write lock. clearCache
 * empties a tenant's map so the next lookup reloads it, and notifyCacheClear only publishes the
 * app code on a Redisson topic.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.local.repository.task.ButtonEntityCacheQueryTask;
import com.torvevio.nebula.competence.local.service.ButtonCacheService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ButtonCacheServiceImpl implements ButtonCacheService {

	@Autowired
	private ButtonRepository buttonRepository;
	
	@Autowired
	private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;
	
	@Autowired
	private Redisson redisson;
	
	@Autowired
	@Qualifier("_buttonCacheQueryExecutor")
	private ThreadPoolExecutor buttonCacheQueryExecutor;
	
	@Autowired
	private ApplicationContext applicationContext;
	
	/**
	 * Shared by every instance of the class. The outer key is the tenant code from TenantUtils,
	 * and the inner map is the merged output of the load tasks. A missing or empty inner map makes
	 * the next lookup reload.
	 */
	private static Map<String, Map<String, ButtonVo>> buttonsCacheMapping = Maps.newConcurrentMap();
	/**
	 * Static like the map it guards. Readers take the read lock, and clearing or reloading takes
	 * the write lock, so no reader sees a half-built map.
	 */
	private static ReentrantReadWriteLock buttonloadLock = new ReentrantReadWriteLock();
	private static final Logger LOGGER = LoggerFactory.getLogger(ButtonCacheServiceImpl.class);
	/**
	 * The thread that wins the compareAndSet on atomicReference becomes the loader; others spin on
	 * atomicReference until it is cleared.
	 */
	private volatile Thread flashingThread = null;
	private AtomicReference<Thread> atomicReference = new AtomicReference<Thread>(null);
	
	/**
	 * Bounds on buttons per load task: the per-processor share of buttons is forced into the range
	 * 50 to 100.
	 */
	private static Integer MAX_STEPPING = 100;
	private static Integer MIN_STEPPING = 50;
	
	@Override
	public void notifyCacheClear(String appCode) {
		LOGGER.info("按钮：已通知进行appcode为{}的缓存更新", appCode);
		// Only publishes appCode on the Redisson topic; the local map is not touched here.
		RTopic topic = redisson.getTopic("_ALL_BUTTON_NOTIFY");
		topic.publish(appCode);
	}

	@Override
	public void clearCache(String appCode) {
		ReentrantReadWriteLock.WriteLock writeLock = buttonloadLock.writeLock();
		try {
			writeLock.lock();
			LOGGER.info("按钮：正在进行appcode为{}的缓存清理", appCode);
			Map<String, ButtonVo> competencesCache = buttonsCacheMapping.get(appCode);
			if (competencesCache != null) {
				// Empties the inner map rather than removing it, so the next findByCompetenceCode
				// sees it as empty and reloads.
				competencesCache.clear();
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	@Override
	public List<ButtonVo> findByCompetenceCode(String competenceCode) {
		// A blank code returns null, not an empty list.
		if (StringUtils.isBlank(competenceCode)) {
			return null;
		}
		
		String appCode = TenantUtils.getTenantCode();
		List<ButtonVo> buttonVos = Lists.newArrayList();
		ReentrantReadWriteLock.ReadLock readLock = buttonloadLock.readLock();
		// The read lock is still held when findDetailsFromRepository runs; that method releases it
		// and takes it again, so the finally below always unlocks a lock this thread holds.
		readLock.lock();
		try {
			if (CollectionUtils.isEmpty(buttonsCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			
			Map<String, ButtonVo> buttonsCache = buttonsCacheMapping.get(appCode);
			// 没有任何按钮数据时，缓存中可能不存在该应用的映射
			if (buttonsCache == null) {
				return buttonVos;
			}
			Collection<ButtonVo> buttons = buttonsCache.values();
			for (ButtonVo button : buttons) {
				Set<String> competenceCodes = button.getCompetenceCodes();
				if (!CollectionUtils.isEmpty(competenceCodes) && competenceCodes.contains(competenceCode)) {
					// Only buttons whose competence code set contains the code are returned, each
					// as the copy built by copyButton.
					buttonVos.add(copyButton(button));
				}
			}
		} finally {
			readLock.unlock();
		}
		
		return buttonVos;
	}
	
	private void findDetailsFromRepository() {
		String appCode = TenantUtils.getTenantCode();
		String tenantCode = TenantUtils.getTenantCode();
		ReentrantReadWriteLock.ReadLock readLock = buttonloadLock.readLock();
		// Releases the caller's read lock first, because a ReentrantReadWriteLock read lock cannot
		// be upgraded, and asking for the write lock while holding it would block forever.
		readLock.unlock();
		Thread currentThread = Thread.currentThread();
		boolean isFlashingThread = false;
		// Only the thread whose compareAndSet from null succeeds does the load; the rest fall
		// through to the wait loop.
		if (isFlashingThread = atomicReference.compareAndSet(null, currentThread)) {
			flashingThread = currentThread;
		} else {
			Thread.yield();
		}

		if (!isFlashingThread) {
			// Relies on the loader clearing atomicReference in its finally block; the caller then
			// re-reads the map under the read lock.
			while (atomicReference.get() != null) {
				Thread.yield();
			}
			
			// Takes back the read lock the caller will release. The map may still be empty if the
			// load found no buttons or failed.
			readLock.lock();
			return;
		} 
	
		ReentrantReadWriteLock.WriteLock writeLock = buttonloadLock.writeLock();
		writeLock.lock();
		try {
			LOGGER.info("按钮：正在进行appcode为{}的缓存加载", appCode);
			//查询所有的按钮信息
			List<ButtonEntity> allButtons = buttonRepository.findAll();
			
			// With no buttons in the repository, an existing inner map is emptied and nothing new
			// is stored.
			if (CollectionUtils.isEmpty(allButtons)) {
				if (!CollectionUtils.isEmpty(buttonsCacheMapping.get(appCode))) {
					buttonsCacheMapping.get(appCode).clear();
				}
				
				return;
			}
			
			int buttonCount = allButtons.size();
			int availableProcessors = Runtime.getRuntime().availableProcessors();
			availableProcessors = availableProcessors <= 0 ? 1 : availableProcessors;
			int steppingCount = buttonCount / availableProcessors;
			
			// Example: 130 buttons on 8 processors gives 130 / 8 = 16, raised to 50, so pageCount
			// is 130 / 50 + 1 = 3 and the pages are [0,50), [50,100) and [100,130). With 100
			// buttons and a stepping of 50 the last page is [100,100), and an empty list is
			// submitted.
			steppingCount = steppingCount > MAX_STEPPING ? MAX_STEPPING : steppingCount < MIN_STEPPING ? MIN_STEPPING : steppingCount;
			int pageCount = buttonCount / steppingCount + 1;
			List<Future<Map<String, ButtonVo>>> taskFutures = Lists.newArrayList();
			
			for (int index = 0; index < pageCount; index++) {
				List<ButtonEntity> subList = null;
				if (index + 1 < pageCount) {
					subList = allButtons.subList(steppingCount * index, steppingCount * (index + 1));
				} else {
					subList = allButtons.subList(steppingCount * index, allButtons.size());
				}
				
				// Gets a ButtonEntityCacheQueryTask bean built from the tenant code, app code and
				// page, then runs it on the dedicated executor.
				ButtonEntityCacheQueryTask task = applicationContext.getBean(ButtonEntityCacheQueryTask.class, tenantCode, appCode, subList);
				Future<Map<String, ButtonVo>> future = buttonCacheQueryExecutor.submit(task);
				taskFutures.add(future);
			}
			
			Map<String, ButtonVo> buttonCacheMappingItem = Maps.newConcurrentMap();
			for (Future<Map<String, ButtonVo>> buttonEntityCacheQueryTask : taskFutures) {
				// get() blocks on each task in turn, and a failing task throws an
				// ExecutionException that is handled below. Entries from later tasks replace
				// earlier ones that have the same key.
				buttonCacheMappingItem.putAll(buttonEntityCacheQueryTask.get());
			}
			
			// The new map replaces the old one in a single put while the write lock is held.
			buttonsCacheMapping.put(appCode, buttonCacheMappingItem);
		} catch (Exception e) {
			// On any failure the existing entries are cleared, and only the message is rethrown,
			// inside an IllegalArgumentException.
			if (buttonsCacheMapping.get(appCode) != null) {
				buttonsCacheMapping.get(appCode).clear();
			}
			
			throw new IllegalArgumentException(e.getMessage());
		} finally {
			// Frees the loader slot so waiting threads leave their loop, unlocks the write lock,
			// and takes the read lock again so the caller's lock state matches entry.
			atomicReference.compareAndSet(currentThread, null);
			flashingThread = null;
			writeLock.unlock();
			readLock.lock();
		}
	}
	
	/**
	 * 对按钮进行复制
	 * @param button
	 * @return
	 */
	private ButtonVo copyButton(ButtonVo button) {
		// Returns what the matching register's cloneButton builds, rather than the cached
		// instance.
		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister = getCompetenceRegister(button.getType());
		ButtonVo buttonVo = competenceRegister.cloneButton(button);
		return buttonVo;
	}
	
	/**
	 * 如果传入的type值为空，则表示当前使用默认（default）的权限处理模型
	 * 
	 * @param type
	 * @return
	 */
	private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
		// A blank type selects the register whose type is "default".
		if (StringUtils.isBlank(type)) {
			type = "default";
		}
		Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");
		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;

		// The first register whose getType equals the type wins. If none matches, Validate.notNull
		// throws a NullPointerException.
		for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
			if (StringUtils.equals(type, competenceRegister.getType())) {
				matchedCompetenceRegister = competenceRegister;
				break;
			}
		}
		Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");

		return matchedCompetenceRegister;
	}
}
