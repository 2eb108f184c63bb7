/*
 * Keeps per-event provider lists in Nacos configuration, one JSON entry per event class name under
 * group "default", and handles this instance's record in the Nacos naming service.
 * putEventProvider merges an entry describing this instance into each event's list.
 * removeEventProviderIgnore subtracts that entry again, unless another instance on the same port
 * is registered, and then deregisters from naming and waits for the record to disappear. Both hold
 * the Redis lock "event:init:lock" so instances never interleave their read-merge-publish steps on
 * the same config. getEventProvider reads the lists back.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.cloud.nacos.NacosServiceManager;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.ConfigType;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.config.NacosConfig;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventContainerManagement;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

// the network registry lives in nacos: only under event.scheme=nacos
@ConditionalOnProperty(name = "event.scheme", havingValue = "nacos")
@Component
public class NebulaNetEventContainerManagementImpl implements NebulaNetEventContainerManagement {

  private static final Logger log = LoggerFactory.getLogger(NebulaNetEventContainerManagementImpl.class);

  @Autowired
  private RedisMutexService redisMutexService;

  @Autowired(required = false)
  private ConfigService configService;
  @Autowired
  private NacosServiceManager nacosServiceManager;

  @Autowired
  private NacosDiscoveryProperties nacosDiscoveryProperties;

  /**
   * The same name is written into each provider entry and used to look up instances in the naming
   * service; it defaults to empty.
   */
  @Value("${nacos._serviceName:}")
  private String serviceName;

  @Value("${nacos._protocol:http}")
  private String protocol;

  /**
   * Applied to every getConfig call made here.
   */
  @Value("${nacos.timeoutMs:5000}")
  private long timeoutMs = 5000;

  /**
   * Extra wait before the first poll after the naming shutdown; 0 skips it.
   */
  @Value("${nacos.close-delay:0}")
  private long closeDelay;

  @Autowired
  private NacosConfig nacosConfig;

  @Autowired
  private ApplicationContext applicationContext;

  /**
   * Shared type token for reading a config value as a JSON array of EventProvider.
   */
  static final TypeReference<List<EventProvider>> type = new TypeReference<List<EventProvider>>() {
  };

  /**
   * This overload uses methodName as the config group, while putEventProvider writes only to group
   * "default", so it finds lists published under a group equal to methodName.
   */
  public List<EventProvider> getEventProvider(Class<? extends NebulaEvent> event, String methodName) {
    try {
      String dataId = event.getName();
      String config = configService.getConfig(dataId, methodName, timeoutMs);
      List<EventProvider> eventProviders = JsonUtils.json2Obj(config, type);
      return eventProviders;
    } catch (NacosException e) {
      throw new RuntimeException(e.getErrMsg());
    }
  }

  /**
   * Read-merge-publish: the stored list is fetched, unioned with the new entries, reduced to a set
   * by EventProvider's equals/hashCode, and published back. Nacos errors are only logged, so one
   * failing event does not stop the caller's loop.
   */
  private void pushNacos(String dataId, String group, List<EventProvider> eventProviders) {
    try {
      String config = configService.getConfig(dataId, group, timeoutMs);
      List<EventProvider> eventProvidersInNacos = JsonUtils.json2Obj(config, type);

      // On first registration there is no stored value, so an empty list lets the union proceed.
      if (CollectionUtils.isEmpty(eventProvidersInNacos)) eventProvidersInNacos = Lists.newLinkedList();

      Collection<EventProvider> union = org.apache.commons.collections.CollectionUtils.union(eventProviders, eventProvidersInNacos);
      Set<EventProvider> eventProviderSet = Sets.newHashSet(union);
      configService.publishConfig(dataId, group, JsonUtils.obj2JsonString(eventProviderSet), ConfigType.JSON.getType());
    } catch (NacosException e) {
      log.error("事件引擎配置发布异常", e);
    }
  }

  @Override
  public void removeEventProviderIgnore(Map<String, Set<NebulaEvent>> eventContainer) {

    // A null or empty map returns before locking, so no entries are removed and the naming
    // shutdown does not run.
    if (CollectionUtils.isEmpty(eventContainer)) return;


    Environment environment = applicationContext.getEnvironment();
    String port = environment.getProperty("server.port");
    String contextPath = environment.getProperty("server.servlet.context-path");

    try {
      redisMutexService.lock("event:init:lock");

      // The entry built below carries no host, so it cannot tell this instance apart from another
      // on the same port. Removal is skipped while such an instance is registered, but the finally
      // block still shuts down naming and unlocks.
      if (checkOtherSamePortServerNodes()) {
        return;
      }

      for (Map.Entry<String, Set<NebulaEvent>> entry : eventContainer.entrySet()) {
        String dataId = entry.getKey();
        String group = "default";

        List<EventProvider> eventProviders = Lists.newLinkedList();
        EventProvider eventProvider = assignEventProvider(port, contextPath, dataId, group);
        eventProviders.add(eventProvider);
        removeOneselfFromNacos(dataId, group, eventProviders);
      }

    } finally {
      //关闭
      shutDownCurrentServerNode();
      // The lock is released only after the shutdown wait, which can last closeDelay plus up to 30
      // × 10 s = 300 s, so other instances block on it for that long.
      redisMutexService.unlock("event:init:lock");
    }
  }

  private void shutDownCurrentServerNode() {
    try {
      // Shutting down the naming service is meant to drop this instance's record; the loop below
      // polls until the registry no longer lists it.
      NamingService namingService = nacosServiceManager.getNamingService(nacosDiscoveryProperties.getNacosProperties());
      namingService.shutDown();
      if (closeDelay > 0) {
        log.info("延迟{}ms查询本实例在注册中心的服务节点状态........", closeDelay);
        Thread.sleep(closeDelay);
      }
      // The loop stops at the first check that finds no matching instance. Any exception,
      // including an interrupted sleep, is logged and swallowed.
      for (int i = 0; i < 30; i++) {
        log.info("等待关闭本实例在注册中心的服务节点........");
        if (!checkExistsCurrentServerNode()) {
          break;
        }
        Thread.sleep(10000);
      }
    } catch (Exception e) {
      log.error("关闭本实例在注册中心的服务节点异常", e);
    }
  }

  private EventProvider assignEventProvider(String port, String contextPath, String dataId, String group) {
    EventProvider eventProvider = new EventProvider();
    eventProvider.setPort(port);
    eventProvider.setContextPath(contextPath);
    eventProvider.setProtocol(protocol);
    // With methodUrl empty, the consumer's getUrl yields a URL ending in "/v1/event/server/".
    eventProvider.setClassUrl("/v1/event/server");
    eventProvider.setDataId(dataId);
    eventProvider.setServiceName(serviceName);
    eventProvider.setMethodUrl("");
    eventProvider.setGroup(group);
    eventProvider.setRequestMethod(HttpMethod.POST.name());
    // The EventClient stack reads the same entries (dataId, group "default") and keeps only those
    // stamped within event.effective-interval, so an entry registered here is stamped as well.
    eventProvider.setResetTime(new Date());
    return eventProvider;
  }

  private void removeOneselfFromNacos(String dataId, String group, List<EventProvider> eventProviders) {
    try {
      String config = configService.getConfig(dataId, group, timeoutMs);

      List<EventProvider> eventProvidersInNacos = JsonUtils.json2Obj(config, type);
      if (CollectionUtils.isEmpty(eventProvidersInNacos)) {
        return;
      }
      // subtract removes one stored occurrence for each entry in eventProviders, matched by
      // equals; unmatched stored entries remain.
      Collection<EventProvider> subtract = org.apache.commons.collections.CollectionUtils.subtract(eventProvidersInNacos, eventProviders);

      // When nothing is left, the config is deleted rather than published as an empty list.
      if (CollectionUtils.isEmpty(subtract)) {
        configService.removeConfig(dataId, group);
      } else {
        configService.publishConfig(dataId, group, JsonUtils.obj2JsonString(subtract), ConfigType.JSON.getType());
      }
    } catch (NacosException e) {
      // Unlike pushNacos, a failure here is rethrown and aborts the removal loop; the caller's
      // finally block still runs.
      throw new RuntimeException(e);
    }
  }

  private Boolean checkExistsCurrentServerNode() throws NacosException {
    String host = nacosDiscoveryProperties.getIp();
    int port = nacosDiscoveryProperties.getPort();
    NamingService namingService = nacosServiceManager.getNamingService(nacosDiscoveryProperties.getNacosProperties());
    List<Instance> instances =
        namingService.getAllInstances(serviceName, nacosDiscoveryProperties.getGroup(), false);
    instances = ObjectUtils.defaultIfNull(instances, Lists.newArrayList());
    // An instance counts as this one only if both port and IP match.
    instances = instances.stream().filter(instance -> Objects.equals(port, instance.getPort()) && Objects.equals(instance.getIp(), host)).collect(Collectors.toList());
    return !CollectionUtils.isEmpty(instances);
  }

  private Boolean checkOtherSamePortServerNodes() {
    Boolean result = Boolean.FALSE;
    try {
      String host = nacosDiscoveryProperties.getIp();
      int port = nacosDiscoveryProperties.getPort();
      NamingService namingService = nacosServiceManager.getNamingService(nacosDiscoveryProperties.getNacosProperties());
      List<Instance> instances =
          namingService.getAllInstances(serviceName, nacosDiscoveryProperties.getGroup(), false);
      instances = ObjectUtils.defaultIfNull(instances, Lists.newArrayList());
      instances = instances.stream().filter(instance -> !Objects.equals(port, instance.getPort()) || !Objects.equals(instance.getIp(), host)).collect(Collectors.toList());
      String localHostPort = String.format("%s:%s", host, port);
      Set<Instance> otherSamePortServerNodes = instances.stream().filter(instance -> Objects.equals(instance.getPort(), port)).collect(Collectors.toSet());
      if (CollectionUtils.isEmpty(otherSamePortServerNodes)) {
        log.info("事件引擎服务:{},不存在除本节点host:{}以外的端口一样的服务节点", serviceName, localHostPort);
      } else {
        Set<String> hostPorts = otherSamePortServerNodes.stream().map(instance -> String.format("%s:%s", instance.getIp(), instance.getPort())).collect(Collectors.toSet());
        log.info("事件引擎服务:{},存在除本节点host:{}以外的端口一样的服务节点hosts:{}", serviceName, localHostPort, hostPorts);
      }
      // If the lookup throws, result stays FALSE and the caller goes on removing its entries.
      result = !CollectionUtils.isEmpty(otherSamePortServerNodes);
    } catch (Exception e) {
      log.error("检查事件引擎服务是否还有其他的端口不一样的服务节点存在出现异常", e);
    }
    return result;
  }

  @Override
  public void putEventProvider(Map<String, Set<NebulaEvent>> eventContainer) {
    if (CollectionUtils.isEmpty(eventContainer)) return;

    Environment environment = applicationContext.getEnvironment();
    String port = environment.getProperty("server.port");
    String contextPath = environment.getProperty("server.servlet.context-path");

    try {
      // The lock serializes the read-merge-publish cycles of pushNacos across instances that start
      // at the same time.
      redisMutexService.lock("event:init:lock");

      for (Map.Entry<String, Set<NebulaEvent>> entry : eventContainer.entrySet()) {
        String dataId = entry.getKey();
        String group = "default";

        List<EventProvider> eventProviders = Lists.newLinkedList();
        EventProvider eventProvider = assignEventProvider(port, contextPath, dataId, group);
        eventProviders.add(eventProvider);
        pushNacos(dataId, group, eventProviders);
      }
    } finally {
      redisMutexService.unlock("event:init:lock");
    }
  }

  @Override
  public List<EventProvider> getEventProvider(Class<? extends NebulaEvent> event) {
    try {
      String dataId = event.getName();
      // Group "default" matches the group that putEventProvider and removeEventProviderIgnore
      // write to.
      String config = configService.getConfig(dataId, "default", timeoutMs);
      List<EventProvider> eventProviders = JsonUtils.json2Obj(config, type);
      return eventProviders;
    } catch (NacosException e) {
      throw new RuntimeException(e);
    }
  }


}
