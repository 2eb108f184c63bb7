/*
 * Answers whether a URL and HTTP method pair is registered as an interface. It checks against a
 * Redis sorted set keyed by application name and tenant code, filled from the database on a miss.
 * checkUrl gets the set from findAuthInterfaceUrls and looks for an entry equal on both fields. On
 * a miss, the helper first writes a marker entry and sets a one-minute expiry, then adds every
 * interface row in a second write. Finally it reads all members back as models.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.entity.AuthInterface;
import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRepository;
import com.torvevio.nebula.monitor.local.service.AuthInterfaceService;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 接口实现类
 *
 */
@Service
public class AuthInterfaceServiceImpl implements AuthInterfaceService {

    private static final Logger log = LoggerFactory.getLogger(AuthInterfaceServiceImpl.class);

    @Autowired
    private AuthInterfaceRepository authInterfaceRepository;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private MonitorProperties monitorProperties;

    @Override
    public Boolean checkUrl(AuthInterfaceModel model) {

        Set<AuthInterfaceModel> authInterfaceModels = findAuthInterfaceUrls();
        authInterfaceModels = ObjectUtils.defaultIfNull(authInterfaceModels, Sets.newHashSet());
        Boolean result = Boolean.FALSE;
        for (AuthInterfaceModel authInterfaceModel : authInterfaceModels) {
            if (Objects.equals(model.getInterfaceUrl(), authInterfaceModel.getInterfaceUrl())
                    && Objects.equals(model.getRequestMethod(), authInterfaceModel.getRequestMethod())) {
                result = Boolean.TRUE;
            }
        }

        return result;
    }

    private Set<AuthInterfaceModel> findAuthInterfaceUrls(){
        // With application "monitor" and tenant "t1", the key is
        // "monitor:REDIS_KEY_AUTH_INTERFACE:t1". No role part is included.
        String mapName = String.join(
                ":",
                this.monitorProperties.getApplicationName(),
                "REDIS_KEY_AUTH_INTERFACE",
                TenantUtils.getTenantCode()
        );

        Boolean hasKey = this.redisTemplate.hasKey(mapName);
        // A null from hasKey is treated like a missing key, so the cache is refilled.
        if (!Boolean.TRUE.equals(hasKey)) {
            double currentTimeMillis = System.currentTimeMillis();

            //一个角色至少对应一条权限关系
            AuthInterfaceModel defaultModel = new AuthInterfaceModel();
            defaultModel.setInterfaceUrl("default_url");
            defaultModel.setRequestMethod(RequestMethod.POST.name());

            // The marker keeps the key present even when the table has no rows, so such a tenant
            // does not reload on every call until the key expires.
            redisTemplate.opsForZSet().add(mapName, JSON.toJSONString(defaultModel), currentTimeMillis);
            // Set after the marker add, because Redis ignores expire on a key that does not exist.
            // The later row add does not reset this timer.
            redisTemplate.expire(mapName, 1, TimeUnit.MINUTES);

            // findAll is called without a tenant argument, so the rows written here come from the
            // unfiltered table.
            List<AuthInterface> authInterfaces = this.authInterfaceRepository.findAll();
            if (CollectionUtils.isNotEmpty(authInterfaces)) {
                Set<ZSetOperations.TypedTuple<String>> typedTuples =
                        authInterfaces
                                .stream()
                                .map(
                                        authInterface -> {
                                            AuthInterfaceModel model = new AuthInterfaceModel();
                                            model.setInterfaceUrl(authInterface.getInterfaceUrl());
                                            model.setRequestMethod(authInterface.getRequestMethod());
                                            return new DefaultTypedTuple<>(JSON.toJSONString(model), currentTimeMillis);
                                        }
                                )
                                .collect(Collectors.toSet());
                // Sent as one add of all tuples; rows that serialize to the same JSON collapse
                // into one member.
                redisTemplate.opsForZSet().add(mapName, typedTuples);
            }
        }

        // Reads every member, from index 0 to the last, and parses each one back into a model.
        Set<String> jsonSet = redisTemplate.opsForZSet().range(mapName, 0, -1);
        jsonSet = ObjectUtils.defaultIfNull(jsonSet, Sets.newHashSet());
        return jsonSet.stream().map(json -> JSON.parseObject(json, AuthInterfaceModel.class)).collect(Collectors.toSet());
    }

}
