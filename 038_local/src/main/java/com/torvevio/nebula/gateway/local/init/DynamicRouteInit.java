/*
 * Registers two fixed gateway routes through RouteDefinitionWriter when the application context is
 * set, and between them queries a Nacos naming server for its services and logs the instances of
 * each. Both routes match on a predicate named TenantHost with a host argument: one sends traffic
 * to a fixed HTTP address, the other to the load-balanced service venus. Each step catches and
 * logs its own checked exception, so a bad URI or a failed Nacos call does not stop the other
 * steps. The Nacos client is shut down in a finally block once it has been created.
 */
package com.torvevio.nebula.gateway.local.init;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.alibaba.nacos.api.naming.pojo.ListView;
import com.alibaba.nacos.client.naming.NacosNamingService;
import com.google.common.collect.Lists;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.handler.predicate.PredicateDefinition;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.cloud.gateway.route.RouteDefinitionWriter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Mono;

/**
 * 这部分代码在方法中根据执行情况，改成动态缓存
 */
@Deprecated
public class DynamicRouteInit implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(DynamicRouteInit.class);

    @Autowired
    private RouteDefinitionWriter routeDefinitionWriter;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // A null context skips all route registration and the Nacos query.
        if (applicationContext == null) {
            return;
        }
        RouteDefinition definition = new RouteDefinition();
        try {
        	
        	definition.setId("test");
            definition.setUri(new URI("http://127.0.0.1:7788"));
            
            PredicateDefinition predicateDefinition = new PredicateDefinition();
            predicateDefinition.addArg("TenantHost", "**.tenant-sample.example");
            predicateDefinition.setName("TenantHost");
            
            definition.setPredicates(Lists.newArrayList(predicateDefinition));
            // save only builds the write; subscribe triggers it, and the result is neither awaited
            // nor checked here.
            routeDefinitionWriter.save(Mono.just(definition)).subscribe();
		} catch (URISyntaxException e) {
			log.error(e.getMessage(), e);
		}
        Properties properties = new Properties();
        properties.setProperty("serverAddr", "203.0.113.10:8848");
        properties.setProperty("namespace", "<NACOS_NAMESPACE_ID>");

        NacosNamingService  nacosNamingService = null;
        try {
        	nacosNamingService = new  NacosNamingService(properties);
			// Only one page of at most 10000 service names is read.
			ListView<String> serviceNames = nacosNamingService.getServicesOfServer(0, 10000);
			for(String serviceName : serviceNames.getData()) {
				List<Instance> instances = nacosNamingService.getAllInstances(serviceName);
				// Services with no instances are skipped, so the get(0) calls below always have an
				// element.
				if(CollectionUtils.isEmpty(instances)) {
					continue;
				}
				instances.get(0).getIp();
				instances.get(0).getPort();
				log.info("instances = " + JSONArray.toJSONString(instances));
			}
		} catch (NacosException e) {
			log.error(e.getMessage(), e);
		} finally {
			// The reference is still null when the constructor threw, in which case there is
			// nothing to shut down.
			if (nacosNamingService != null) {
				try {
					nacosNamingService.shutDown();
				} catch (NacosException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
        
        // The variable is reused for a second, independent route; the first definition has already
        // been handed to save.
        definition = new RouteDefinition();
        try {
        	definition.setId("testlb");
            definition.setUri(new URI("lb://venus"));
            
            PredicateDefinition predicateDefinition = new PredicateDefinition();
            predicateDefinition.addArg("TenantHost", "host.docker.internal");
            predicateDefinition.setName("TenantHost");
            
            definition.setPredicates(Lists.newArrayList(predicateDefinition));
            routeDefinitionWriter.save(Mono.just(definition)).subscribe();
		} catch (URISyntaxException e) {
			log.error(e.getMessage(), e);
		}
    }
}
