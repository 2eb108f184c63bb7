/*
 * Keeps an in-memory cache of buttons per application code, loaded lazily from the repository and
 * searched by competence code. findByCompetenceCode holds the shared read lock; when the current
 * tenant's map is missing or empty it calls findDetailsFromRepository, which swaps the read lock
 * for the write lock, rebuilds the map through parallel query tasks and takes the read lock back
 * before returning. clearCache empties one application's map under the write lock, and
 * notifyCacheClear only publishes the application code on a Redisson topic. Every returned button
 * is a copy made by the register whose type matches the button's type.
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

import java.util.List;
import java.util.Map;
import java.util.Objects;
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

/**
 * The cache map and its lock are static, so every instance of this bean shares one cache and one
 * lock.
 */
@Service
public class ButtonCacheServiceImpl implements ButtonCacheService {

  /**
   * 按钮仓库对象
   */
  @Autowired
  private ButtonRepository buttonRepository;

  /**
   * 权限注册对象
   */
  @Autowired
  private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;
  /**
   * 提供其实现Redisson的对象
   */
  @Autowired
  private Redisson redisson;
  /**
   * 按钮多线程查询线程池
   */
  @Autowired
  @Qualifier("_buttonCacheQueryExecutor")
  private ThreadPoolExecutor buttonCacheQueryExecutor;

  /**
   * spring容器上下文
   */
  @Autowired
  private ApplicationContext applicationContext;

  /**
   * 按钮对象的缓存信息，这里为了避免相关数据的混淆，将缓存的按钮信息设置为Map，按应用编码来进行区分
   */
  private static Map<String, Map<String, ButtonVo>> buttonsCacheMapping = Maps.newConcurrentMap();

  /**
   * 按钮的缓存加载用的锁
   */
  private static ReentrantReadWriteLock buttonloadLock = new ReentrantReadWriteLock();

  /**
   * 日志对象
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ButtonCacheServiceImpl.class);

  /**
   * 正在加锁刷新缓存的线程
   */
  private volatile Thread flashingThread = null;

  /**
   * 正在加锁刷新缓存的线程引用，缓存加载结束时将被收回
   */
  private AtomicReference<Thread> atomicReference = new AtomicReference<>(null);

  /**
   * 每个查询任务处理的最大按钮数量
   */
  private static Integer MAX_STEPPING = 100;
  /**
   * 每个查询任务处理的最小按钮数量
   */
  private static Integer MIN_STEPPING = 50;

  @Override
  public void notifyCacheClear(String appCode) {
    LOGGER.info("按钮：已通知进行appcode为{}的缓存更新", appCode);
    // Only the application code is sent; what a subscriber does with it is decided by whoever
    // listens on this topic.
    RTopic topic = redisson.getTopic("_ALL_BUTTON_NOTIFY");
    topic.publish(appCode);
  }

  @Override
  public void clearCache(String appCode) {
    ReentrantReadWriteLock.WriteLock writeLock = buttonloadLock.writeLock();
    try {
      writeLock.lock();

      LOGGER.info("按钮：进行appcode为{}的缓存清理 start", appCode);

      Map<String, ButtonVo> competencesCache = buttonsCacheMapping.get(appCode);
      if (competencesCache != null) {
        // The map is emptied in place rather than removed, and the next lookup reloads it because
        // an empty map counts as a miss.
        competencesCache.clear();
      }

      LOGGER.info("按钮：进行appcode为{}的缓存清理 end", appCode);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public List<ButtonVo> findByCompetenceCode(String competenceCode) {
    // A blank code returns an empty list without reading or loading the cache.
    if (StringUtils.isBlank(competenceCode)) {
      return Lists.newArrayList();
    }

    // 获取当前的appCode
    String appCode = TenantUtils.getTenantCode();

    List<ButtonVo> buttonVos = Lists.newArrayList();

    ReentrantReadWriteLock.ReadLock readLock = buttonloadLock.readLock();
    readLock.lock();
    try {
      // CollectionUtils.isEmpty is true for both a missing and an empty map, so either case
      // triggers a full reload.
      if (CollectionUtils.isEmpty(buttonsCacheMapping.get(appCode))) {
        findDetailsFromRepository();
      }

      Map<String, ButtonVo> buttonVoMap = buttonsCacheMapping.get(appCode);
      if (CollectionUtils.isEmpty(buttonVoMap)) {
        return buttonVos;
      }

      for (ButtonVo button : buttonVoMap.values()) {
        if (Objects.isNull(button)) {
          continue;
        }
        Set<String> competenceCodes = button.getCompetenceCodes();
        if (CollectionUtils.isEmpty(competenceCodes)) {
          continue;
        }
        if (competenceCodes.contains(competenceCode)) {
          // Copies are returned so that callers cannot change the cached objects.
          buttonVos.add(copyButton(button));
        }
      }
    } finally {
      readLock.unlock();
    }

    return buttonVos;
  }

  /**
   * 从数据库中查询相关的完整的按钮信息，并加载到缓存中去
   */
  @SuppressWarnings("unchecked")
  private void findDetailsFromRepository() {
    // The application code and tenant code both come from the same call, so the tasks receive the
    // same value twice.
    String appCode = TenantUtils.getTenantCode();
    String tenantCode = TenantUtils.getTenantCode();

    // The caller must already hold the read lock. A read lock cannot be upgraded to the write
    // lock, so it is released first; unlocking one this thread does not hold throws
    // IllegalMonitorStateException.
    ReentrantReadWriteLock.ReadLock readLock = buttonloadLock.readLock();
    // 在获取写锁之前，需要线程获取释放读取锁
    readLock.unlock();
    // 首先读取当前线程，取得当前的线程对象，并通过原子值更新的方式，跟最后的数据作一致性校验，以保证最终锁的释放
    Thread currentThread = Thread.currentThread();
    ReentrantReadWriteLock.WriteLock writeLock = buttonloadLock.writeLock();
    writeLock.lock();
    try {
      LOGGER.info("按钮：正在进行appcode为{}的缓存加载", appCode);

      // The reload runs on every call, even if another thread filled the map between the unlock
      // and the write lock.
      List<ButtonEntity> allButtons = buttonRepository.findAll();
      if (CollectionUtils.isEmpty(allButtons)) {
        // 如果没有任何按钮信息的话，将直接清空缓存即可结束
        if (!CollectionUtils.isEmpty(buttonsCacheMapping.get(appCode))) {
          buttonsCacheMapping.get(appCode).clear();
        }
        return;
      }

      int buttonCount = allButtons.size();
      int availableProcessors = Runtime.getRuntime().availableProcessors();
      availableProcessors = availableProcessors <= 0 ? 1 : availableProcessors;
      // 每次并行的效率取小，但是最大不超过最大值，以防止因为处理数量过大导致的整体处理时间过长
      int steppingCount = buttonCount / availableProcessors;
      // The chunk size is clamped to the range 50 to 100. For example, 1000 buttons on 8
      // processors gives 125, which is capped to 100; 120 buttons on 4 processors gives 30, which
      // is raised to 50. Because the size is at least 50, the division below never divides by
      // zero.
      steppingCount = (steppingCount > MAX_STEPPING ? MAX_STEPPING : (steppingCount < MIN_STEPPING ? MIN_STEPPING : steppingCount));
      // The +1 can create an empty last chunk: 1000 buttons in steps of 100 give 11 pages, and the
      // last is subList(1000, 1000).
      int pageCount = buttonCount / steppingCount + 1;

      // 使用多线程方式重新加载相关的缓存数据
      List<Future<Map<String, ButtonVo>>> taskFutures = Lists.newArrayList();
      for (int index = 0; index < pageCount; index++) {
        List<ButtonEntity> subList = null;
        if (index + 1 < pageCount) {
          subList = allButtons.subList(steppingCount * index, steppingCount * (index + 1));
        } else {
          subList = allButtons.subList(steppingCount * index, allButtons.size());
        }
        // Spring passes these arguments to the task bean's constructor, so each task gets its own
        // slice of the entity list.
        ButtonEntityCacheQueryTask task = applicationContext.getBean(ButtonEntityCacheQueryTask.class, tenantCode, appCode, subList);
        Future<Map<String, ButtonVo>> future = buttonCacheQueryExecutor.submit(task);
        taskFutures.add(future);
      }
      Map<String, ButtonVo> buttonCacheMappingItem = Maps.newConcurrentMap();
      for (Future<Map<String, ButtonVo>> buttonEntityCacheQueryTask : taskFutures) {
        // get() blocks until each task finishes. A task failure surfaces as an ExecutionException
        // and is handled by the catch below, and entries with the same key from later tasks
        // overwrite earlier ones.
        buttonCacheMappingItem.putAll(buttonEntityCacheQueryTask.get());
      }
      // The old map is replaced as a whole while the write lock is held, so no reader sees a
      // half-built map.
      buttonsCacheMapping.put(appCode, buttonCacheMappingItem);

    } catch (Exception e) {
      // 如果出现异常，将清空该应用已有的缓存信息
      if (buttonsCacheMapping.get(appCode) != null) {
        buttonsCacheMapping.get(appCode).clear();
      }
      // Only the message is kept; the original exception and its stack trace are dropped.
      throw new IllegalArgumentException(e.getMessage());
    } finally {
      // 在方法结束的地方，将自己刷新线程的值收回，并记录为null，同时，将锁进行释放
      atomicReference.compareAndSet(currentThread, null);
      flashingThread = null;
      writeLock.unlock();
      // The read lock is taken again even after a failure, so the caller's finally block still has
      // a lock to release.
      readLock.lock();
    }
  }

  /**
   * 对相关按钮的内部信息做具体的复制，以便于尽可能的降低相关操作对缓存信息的污染
   *
   * @param button 要被复制的按钮信息
   * @return 被复制后的按钮信息
   */
  private ButtonVo copyButton(ButtonVo button) {
    CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister = getCompetenceRegister(button.getType());
    // The actual copy is made by the matching register's cloneButton.
    ButtonVo buttonVo = competenceRegister.cloneButton(button);
    return buttonVo;
  }

  /**
   * 从缓存的注册列表中获取相关的注册器
   *
   * @param type 类型字符串
   * @return 当前注册器
   */
  private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
    if (StringUtils.isBlank(type)) {
      // Buttons with a blank type fall back to the register whose type is "default".
      type = "default";
    }

    // Validate.isTrue throws IllegalArgumentException when no registers were injected.
    Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");
    CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
    for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
      // The first register met in the set's iteration order wins, so if two registers share a
      // type, which one is used depends on that order.
      if (StringUtils.equals(type, competenceRegister.getType())) {
        matchedCompetenceRegister = competenceRegister;
        break;
      }
    }

    // A type with no matching register fails here with IllegalArgumentException instead of
    // returning null.
    Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
    return matchedCompetenceRegister;
  }
}
