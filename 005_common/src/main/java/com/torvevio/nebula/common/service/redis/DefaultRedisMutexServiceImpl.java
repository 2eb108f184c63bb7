/*
 * Wraps a Redisson client to provide per-key distributed locks, lock-guarded counters with a floor
 * value, and string entries with a time-to-live in a Redis map cache. Each lock method fetches the
 * RLock for the key and hands the work to it. The counter methods take a blocking lock on a key
 * derived from the code, advance the RAtomicLong named by the code, and release the lock in a
 * finally block. The string-returning counter methods build on the numeric ones and zero-pad the
 * result, and the map methods read and write entries of a named RMapCache.
 */
package com.torvevio.nebula.common.service.redis;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.api.RAtomicLong;
import org.redisson.api.RLock;
import org.redisson.api.RMapCache;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so the injected RedissonClient is in place before any method
 * runs; every method goes through it.
 */
@Component
public class DefaultRedisMutexServiceImpl implements RedisMutexService {

  /** 日志记录器 */
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultRedisMutexServiceImpl.class);

  /** 框架校验字符串 */
  private static final String REDIS_ERROR = "RedisMutexService key is null!!";

  /** 框架尝试值异常字符串 */
  private static final String TRY_TIMES_ERROR = "RedisMutexService tryTime value Must be greater than 1";

  /** Redisson连接对象 */
  @Autowired
  private RedissonClient redissonClient;

  @Override
  public void lock(String key) {
    Validate.notBlank(key, REDIS_ERROR);
    RLock rlock = redissonClient.getLock(key);
    // Blocks until the lock is free; Redisson ties the hold to the calling thread, so unlock must
    // later run on that same thread.
    rlock.lock();
  }

  @Override
  public boolean tryLock(String key, TimeUnit unit, int waitTime) {
    Validate.notBlank(key, REDIS_ERROR);
    Validate.notNull(unit, REDIS_ERROR);
    // A waitTime of zero or less is rejected before any Redis call is made.
    Validate.isTrue(waitTime > 0, REDIS_ERROR);

    RLock rlock = redissonClient.getLock(key);
    try {
      return rlock.tryLock(waitTime, unit);
    } catch (InterruptedException e) {
      LOGGER.error(e.getMessage(), e);
      // Restores the interrupt flag that the catch cleared, so callers further up can still see
      // the interruption, and reports failure instead of throwing.
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  public boolean tryLock(String key, int waitTime, int leaseTime, TimeUnit unit) {
    Validate.notBlank(key, REDIS_ERROR);
    Validate.notNull(unit, REDIS_ERROR);

    RLock rlock = redissonClient.getLock(key);
    try {
      // Unlike the three-argument overload, waitTime is not checked here; once acquired, the lock
      // is released automatically after leaseTime.
      return rlock.tryLock(waitTime, leaseTime, unit);
    } catch (InterruptedException e) {
      LOGGER.error(e.getMessage(), e);
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  public boolean tryLock(String key) {
    Validate.notBlank(key, REDIS_ERROR);
    RLock rlock = redissonClient.getLock(key);
    // A single attempt with no waiting, returning false at once if another holder has the lock.
    return rlock.tryLock();
  }

  @Override
  public boolean tryLock(String key, TimeUnit unit, int waitTime, int attempts) {
    Validate.isTrue(waitTime >= 1, TRY_TIMES_ERROR);
    boolean result = false;
    // Each attempt waits up to waitTime, so attempts 3 with waitTime 2 seconds can block about 6
    // seconds before returning false; an attempts value of 0 or less skips the loop and returns
    // false without contacting Redis.
    for (int times = 0; times < attempts; times++) {
      result = tryLock(key, unit, waitTime);
      if (result) {
        return result;
      }
    }
    return result;
  }

  @Override
  public void unlock(String key) {
    Validate.notBlank(key, REDIS_ERROR);
    RLock rlock = redissonClient.getLock(key);
    rlock.unlock();
  }

  @Override
  public boolean islock(String key) {
    Validate.notBlank(key, REDIS_ERROR);
    RLock rlock = redissonClient.getLock(key);
    // True when any holder has the lock, not only the calling thread.
    return rlock.isLocked();
  }

  /**
   * 绑定Redis中某个code的原子递增
   *
   * @param code REDIS绑定的键
   * @param min REDIS当前维护的code最小值
   * @return 该方法会返回当前最大值（之后所有并发会在这个值的基础上进行递增处理）
   */
  @Override
  public long getAndIncrement(String code, long min) {
    Validate.notNull(code, "code必须传入");
    final long currentMin;
    if (min <= 0) {
      currentMin = 0L;
    } else {
      currentMin = min;
    }

    long currentValue = 0L;
    // StringUtils.join concatenates with no separator, so code "order" is guarded by lock key
    // "_async_order", kept apart from the counter key itself.
    String lockCode = StringUtils.join("_async_", code);
    try {
      // The lock makes the increment, the floor check and the reset one step; without it two
      // callers could both see a value below min and both return min.
      this.lock(lockCode);
      currentValue = redissonClient.getAtomicLong(code).getAndIncrement();
      // Example: stored value 3 and min 10, so getAndIncrement returns 3 and stores 4; because 3
      // is below the floor, the counter is set to 11 and 10 is returned, and the next caller gets
      // 11. A missing key starts at 0.
      if (currentValue < currentMin) {
        redissonClient.getAtomicLong(code).set(currentMin + 1);
        currentValue = currentMin;
      }
    } finally {
      this.unlock(lockCode);
    }
    return currentValue;
  }

  /**
   * 绑定Redis中某个Code的自增安全号
   *
   * @param code 绑定的Code编码
   * @return 返回绑定的Code的自增安全号，如果返回Null，代表还未绑定该Code，请使用{@link #getAndIncrement(java.lang.String, long)
   *         }
   * @see #getAndIncrement(java.lang.String, long)
   */
  @Override
  public Long getIncrement(String code) {
    Validate.notNull(code, "code必须传入");
    RAtomicLong atomicLong = redissonClient.getAtomicLong(code);
    // Checks existence so that an unset counter returns null instead of 0.
    if (!atomicLong.isExists()) {
      return null;
    }
    return atomicLong.get();
  }

  /**
   * 绑定Redis中某个code的原子递增
   *
   * @param code REDIS绑定的键
   * @param min REDIS当前维护的code最小值
   * @param expire Redis当前维护的code的过期时间
   * @param unit 过期时间单位
   * @return 该方法会返回当前最大值（之后所有并发会在这个值的基础上进行递增处理）
   */
  @Override
  public long getAndIncrement(String code, long min, long expire, TimeUnit unit) {
    Validate.notNull(code, "code必须传入");
    Validate.notNull(unit, "时间单位必须传入");

    final long currentMin;
    if (min <= 0) {
      currentMin = 0L;
    } else {
      currentMin = min;
    }

    long currentValue = 0L;
    String lockCode = StringUtils.join("_async_", code);
    try {
      this.lock(lockCode);
      RAtomicLong atomicLong = redissonClient.getAtomicLong(code);
      currentValue = atomicLong.getAndIncrement();
      if (currentValue < currentMin) {
        atomicLong.set(currentMin + 1);
        currentValue = currentMin;
      }
      // The TTL is reset after every increment, so the counter expires expire units after its last
      // use, not its first.
      atomicLong.expire(expire, unit);
    } finally {
      this.unlock(lockCode);
    }
    return currentValue;
  }

  /**
   * 获取{@link #getAndIncrement(java.lang.String, long, long, java.util.concurrent.TimeUnit)
   * }后，返回的结果转化为一个String值
   *
   * @param code 需要获取的REDIS中的Code
   * @param min 最低的Code值初始化
   * @param mixStrLen 最小的字符串长度，以整型的长度进行控制，比如当前结果是1，该参数值是3，返回的结果就是001
   * @param expire 过期时间，小于等于0时不设置过期
   * @param unit 时间单位
   * @return 返回原子递增之后的结果，返回为形如 001 等值内容
   */
  @Override
  public String getAndIncrement(String code, long min, Integer mixStrLen, long expire,
      TimeUnit unit) {
    // mixStrLen is unboxed here, so null throws NullPointerException.
    Validate.isTrue(mixStrLen > 0, "进行数字格式化的时候，设定的格式化最小长度必须大于0");
    long current;
    // A non-positive expire picks the overload that never sets a TTL; the three-argument overload
    // passes 0 to reach it.
    if (expire <= 0) {
      current = getAndIncrement(code, min);
    } else {
      current = getAndIncrement(code, min, expire, unit);
    }

    String currentValue = String.valueOf(current);
    int currentStrLen = currentValue.length();
    // Values already at least mixStrLen digits long are returned unpadded, e.g. 1234 with
    // mixStrLen 3.
    if (currentStrLen >= mixStrLen) {
      return currentValue;
    }

    char[] fillChars = new char[mixStrLen];
    Arrays.fill(fillChars, 0, mixStrLen, '0');
    // A pattern of mixStrLen zeros pads with leading zeros: current 7 with mixStrLen 3 gives
    // "007".
    DecimalFormat format = new DecimalFormat(String.valueOf(fillChars));
    return format.format(current);
  }

  /**
   * 生成唯一Code码
   *
   * @param code REDIS中Code的键，注意，这里的code码和业务唯一主键没有必然联系
   * @param min Redis如果没有生成过Code，那么Code的最小值从哪个地方开始
   * @param mixStrLen Code的最小长度，如果生成的Code不足最小长度，那么就进行0补位
   * @return 返回超过最小Code的且唯一的Code值
   */
  @Override
  public String getAndIncrement(String code, long min, Integer mixStrLen) {
    return getAndIncrement(code, min, mixStrLen, 0, TimeUnit.SECONDS);
  }

  @Override
  public void setMCode(String mapName, String mapKey, String content, long min) {
    Validate.notBlank(mapName, "进行redission client虚拟map结构操作时，map name必须传入!!");
    Validate.notBlank(mapKey, "进行redission client虚拟map结构操作时，map name下的key值必须传入!!");
    Validate.notBlank(content, "进行redission client虚拟map结构操作时，map name下的key值对应的value内容必须传入!!");
    // min is used as the entry's time-to-live in milliseconds; negative values are rejected, and a
    // put replaces any earlier value for the key.
    if (min < 0) {
      throw new IllegalArgumentException("进行redission client虚拟map结构操作时，必须设定一个有效的过期时间!!");
    }
    RMapCache<Object, Object> currentMap = redissonClient.getMapCache(mapName);
    Validate.notNull(currentMap, "未获取到redis相关信息");
    currentMap.put(mapKey, content, min, TimeUnit.MILLISECONDS);
  }

  @Override
  public String getMCode(String mapName, String mapKey) {
    // Blank names or keys return null rather than throwing, unlike setMCode.
    if (StringUtils.isAnyBlank(mapName, mapKey)) {
      return null;
    }
    RMapCache<Object, Object> currentMap = redissonClient.getMapCache(mapName);
    if (currentMap == null) {
      return null;
    }
    Object currentValue = currentMap.get(mapKey);
    // toString turns whatever object the map holds into the returned String.
    return (currentValue == null) ? null : currentValue.toString();
  }

  @Override
  public Object removeMCode(String mapName, String mapKey) {
    if (StringUtils.isAnyBlank(mapName, mapKey)) {
      return null;
    }
    RMapCache<Object, Object> currentMap = redissonClient.getMapCache(mapName);
    if (currentMap == null) {
      return null;
    }
    // Returns the removed value, or null when the key was absent.
    return currentMap.remove(mapKey);
  }


  @Override
  public <K, V> Set<Map.Entry<K, V>> entrySet(String mapName) {
    if (StringUtils.isBlank(mapName)) {
      return null;
    }
    RMapCache<K, V> currentMap = redissonClient.getMapCache(mapName);
   // Blank map names return null; otherwise the map cache's entry set is returned.
   return currentMap.entrySet();
  }
}
