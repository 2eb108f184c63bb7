package com.torvevio.nebula.common.service.redis;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Contract for named distributed locks, counters and map entries kept in Redis. Lock keys must not
 * be blank. Counter methods return the value before the increment and never less than min, where a
 * min at or below zero counts as 0. The string variants pad with leading zeros up to the minimum
 * length. Map entries are stored with a time to live in milliseconds and read back as strings.
 * Blank names on reads give null.
 */
public interface RedisMutexService {

  /**
   * 阻塞式的锁：获取分布式锁，如果获取不到会阻塞，等待获取。
   *
   * @param key 排它锁的key值
   */
  public void lock(String key);

  /**
   * 非阻塞式的锁：在等待时间内获取分布式锁，如果获取不到则返回false
   *
   * @param key 排它锁的key值
   * @param unit 等待时间的单位{@link TimeUnit}
   * @param waitTime 尝试获取排它锁的最长等待时间
   * @return 返回是否加锁成功
   */
  public boolean tryLock(String key, TimeUnit unit, int waitTime);

  /**
   * 非阻塞式的锁：在等待时间内获取分布式锁，如果获取不到则返回false
   *
   * @param key 排它锁的key值
   * @param waitTime 排它锁开始尝试获取的等待时间
   * @param leaseTime 排它锁取得之后的有效时间
   * @param unit 时间单位{@link TimeUnit}
   * @return 返回是否加锁成功
   */
  public boolean tryLock(String key, int waitTime, int leaseTime, TimeUnit unit);

  /**
   * 非阻塞式的锁：获取分布式锁，如果获取不到则返回false
   *
   * @param key 排它锁的key值
   * @return 返回是否加锁成功
   */
  public boolean tryLock(String key);

  /**
   * 非阻塞式的锁（尝试若干次之后，不阻塞，直接返回false）
   *
   * @param key 排它锁的key值
   * @param unit 等待时间的单位{@link TimeUnit}
   * @param waitTime 每次尝试的等待时间
   * @param tryTime 尝试的次数
   * @return 返回是否加锁成功
   */
  public boolean tryLock(String key, TimeUnit unit, int waitTime, int tryTime);

  /**
   * 释放分布式锁。
   *
   * @param key 排它锁的key值
   */
  public void unlock(String key);

  /**
   * 判断当前是否加锁
   *
   * @param key 锁的key值
   * @return 是否已加锁
   */
  public boolean islock(String key);


  /**
   * 递增获取最新的code
   * @param code REDIS绑定的键
   * @param min code最小值
   * @return 递增前的值
   */
  public long getAndIncrement(String code, long min);

  /**
   * 获取code当前的值，还未绑定时返回null
   */
  public Long getIncrement(String code);

  /**
   * 递增获取最新的code
   * @param code REDIS绑定的键
   * @param min code最小值
   * @param mixStrLen 最小的字符串长度，不足时以0补位
   * @return 格式化后的code
   */
  public String getAndIncrement(String code, long min, Integer mixStrLen);


  /**
   * 绑定Redis中某个code的原子递增
   *
   * @param code REDIS绑定的键
   * @param min REDIS当前维护的code最小值
   * @param expire 过期时间
   * @param unit 过期时间单位
   * @return 该方法会返回当前最大值（之后所有并发会在这个值的基础上进行递增处理）
   */
  public long getAndIncrement(String code, long min, long expire, TimeUnit unit);

  /**
   * 获取{@link #getAndIncrement(java.lang.String, long, long, java.util.concurrent.TimeUnit)
   * }后，返回的结果转化为一个String值
   *
   * @param code 需要获取的REDIS中的Code
   * @param min 最低的Code值初始化
   * @param mixStrLen 最小的字符串长度，以整型的长度进行控制，比如当前结果是1，该参数值是3，返回的结果就是001
   * @param expire 过期时间
   * @param unit 时间单位
   * @return 返回原子递增之后的结果，返回为形如 001 等值内容
   */
  public String getAndIncrement(String code, long min, Integer mixStrLen, long expire, TimeUnit unit);

  /**
   * 进行redission client虚拟map结构的补充
   * @param mapName Map名称
   * @param mapKey key值
   * @param content value内容
   * @param min value生效时间
   */
  public void setMCode(String mapName, String mapKey, String content, long min);

  /**
   * 获取redission client虚拟map结构的key对应的值
   * @param mapName Map名称
   * @param mapKey key值
   * @return value值
   */
  public String getMCode(String mapName, String mapKey);

  /**
   * 进行redission client虚拟map结构的删除
   * @param mapName Map名称
   * @param mapKey key值
   * @return value值
   */
  public Object removeMCode(String mapName, String mapKey);

  /**
   * 获取整个Map的key value的值
   */
  public <K, V> Set<Map.Entry<K, V>> entrySet(String mapName);

}
