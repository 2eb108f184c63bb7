/*
 * Routes a tenant's request to a service instance listed in the Nacos registry assigned to the
 * tenant's resource bucket. buildMicroService follows tenant to bucket to stored Nacos settings,
 * opens a short-lived naming client and takes a snapshot of the healthy instances of each service.
 * route must then receive that snapshot: it picks one instance of the requested service at random
 * and rewrites the URI to its host and port through toTargetUri.
 */
package com.torvevio.nebula.gateway.boot.strategy;

import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.alibaba.nacos.api.naming.pojo.ListView;
import com.alibaba.nacos.client.naming.NacosNamingService;
import com.torvevio.nebula.gateway.boot.entity.MicroServiceForNacos;
import com.torvevio.nebula.gateway.boot.repository.MicroServiceForNacosRepository;
import com.torvevio.nebula.gateway.boot.vo.NacosMicroServiceVo;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.service.BucketInfoService;
import com.torvevio.nebula.gateway.sdk.strategy.TenantRouteStrategy;
import com.torvevio.nebula.gateway.sdk.vo.MicroServiceVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

/**
 * 以nacos为注册中心组织资源桶信息的策略
 */
@Component
public class TenantRouteStrategyForNacos extends AbstractTenantRouteStrategy implements TenantRouteStrategy {

  @Autowired
  private BucketInfoService bucketInfoService;

  @Autowired
  private MicroServiceForNacosRepository microServiceForNacosRepository;

  private static final Logger LOGGER = LoggerFactory.getLogger(TenantRouteStrategyForNacos.class);

  @Override
  public String type() {
    return "nacos";
  }

  @Override
  public MicroServiceVo buildMicroService(String tenantInfoCode) {
    // Each lookup step is checked. Validate throws NullPointerException for a missing object or a
    // null bucket code, and IllegalArgumentException for a blank one.
    BucketInfo bucketInfo = bucketInfoService.findByTenantCode(tenantInfoCode);
    Validate.notNull(bucketInfo, "未找到为当前租户服务的资源桶信息，请检查!");
    String bucketCode = bucketInfo.getBucketCode();
    Validate.notBlank(bucketCode, "资源桶编号为空，请检查数据!!");
    MicroServiceForNacos microServiceForNacos = microServiceForNacosRepository.findByBucketCode(bucketCode);
    Validate.notNull(microServiceForNacos, "未找到指定资源桶设定的nacos服务信息，请检查!!");
    String nacosAddr = microServiceForNacos.getNacosAddr();
    String namespace = microServiceForNacos.getNamespace();
    String password = microServiceForNacos.getPassword();
    String username = microServiceForNacos.getUsername();
    Properties properties = new Properties();
    // Properties rejects null values, so a null address makes setProperty throw. The three
    // optional settings below are set only when they are not blank.
    properties.setProperty(PropertyKeyConst.SERVER_ADDR, nacosAddr);
    if (StringUtils.isNotBlank(namespace)) {
      properties.setProperty(PropertyKeyConst.NAMESPACE, namespace);
    }
    if (StringUtils.isNotBlank(password)) {
      properties.setProperty(PropertyKeyConst.PASSWORD, password);
    }
    if (StringUtils.isNotBlank(username)) {
      properties.setProperty(PropertyKeyConst.USERNAME, username);
    }
    NacosMicroServiceVo nacosMicroService = new NacosMicroServiceVo();
    nacosMicroService.setNacosAddr(nacosAddr);
    nacosMicroService.setNamespace(namespace);
    nacosMicroService.setPassword(password);
    nacosMicroService.setUsername(username);
    Map<String, List<Instance>> servceNodes = Maps.newHashMap();
    NacosNamingService nacosNamingService = null;
    try {
      nacosNamingService = new NacosNamingService(properties);
      // The service list is fetched in a single request with a page size of 10000, and only the
      // names in that one response are scanned. Each service then costs one more registry call.
      ListView<String> serviceNames = nacosNamingService.getServicesOfServer(0, 10000);
      for (String serviceName : serviceNames.getData()) {
        // The true flag asks for healthy instances only. Services with none are left out of the
        // map, so route later rejects them.
        List<Instance> instances = nacosNamingService.selectInstances(serviceName, true);
        if (CollectionUtils.isEmpty(instances)) {
          continue;
        }
        servceNodes.put(serviceName, instances);
      }
      // The map is a snapshot taken at this point. Nothing here refreshes it, so route does not
      // see instances that change afterwards.
      nacosMicroService.setServceNodes(servceNodes);
      return nacosMicroService;
    } catch (NacosException e) {
      LOGGER.error(e.getMessage(), e);
      throw new IllegalArgumentException(e);
    } finally {
      // The client lives only for this call and is shut down on both success and failure. A
      // shutdown error is only logged as a warning, so it cannot replace the returned value or the
      // thrown exception.
      if (nacosNamingService != null) {
        try {
          nacosNamingService.shutDown();
        } catch (NacosException e) {
          LOGGER.warn(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * 根据nacos提供的服务信息，动态路由到服务提供方
   *
   * @param originalUri  用户的原始请求URI
   * @param tenantInfo   当前租户信息
   * @param exchange     当前的Exchange
   * @param serverid     注册中心注册的服务ID
   * @param microService 注册中心本身的信息
   * @return 该租户最终的服务访问地址
   */
  @Override
  public URI route(URI originalUri, TenantInfoVo tenantInfo, ServerWebExchange exchange, String serverid, MicroServiceVo microService) {
    // The cast requires a value built by buildMicroService. Any other MicroServiceVo type throws
    // ClassCastException.
    NacosMicroServiceVo nacosMicroService = (NacosMicroServiceVo) microService;
    Map<String, List<Instance>> nodesMapping = nacosMicroService.getServceNodes();
    // Validate.isTrue throws IllegalArgumentException when the snapshot is empty or has no entry
    // for serverid, because get returns null for an unknown key.
    Validate.isTrue(!CollectionUtils.isEmpty(nodesMapping), "no nodes mapping !");
    List<Instance> instances = nodesMapping.get(serverid);
    Validate.isTrue(!CollectionUtils.isEmpty(instances), "no nodes instances !");
    // With one instance, the random draw is skipped. With three, nextInt(3) picks index 0, 1 or 2
    // with equal chance.
    int index = 0;
    if (instances.size() > 1) {
      Random random = new Random();
      index = random.nextInt(instances.size());
    }
    Instance targetNode = instances.get(index);
    // The scheme is always http, whatever the original request used. The result is null if
    // toTargetUri cannot build the URI.
    URI resultTargetUri = toTargetUri(originalUri, "http", targetNode.getPort(), targetNode.getIp());
    return resultTargetUri;
  }
}
