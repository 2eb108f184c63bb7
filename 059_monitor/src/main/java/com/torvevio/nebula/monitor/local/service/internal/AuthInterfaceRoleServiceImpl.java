/*
 * Answers whether a role in the current tenant may call a given URL and HTTP method. It checks
 * against a per-role Redis sorted set of JSON entries, which is filled from the database whenever
 * the key is missing. checkRoleUrl gets the set from findRoleAuthInterfaceUrls and looks for an
 * entry equal on both URL and method. On a miss, that helper writes a marker entry plus the role's
 * rows with a one-minute expiry, then reads every member back and parses it. The Redis key is the
 * only state kept between calls.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;
import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRoleRepository;
import com.torvevio.nebula.monitor.local.service.AuthInterfaceRoleService;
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
 * 角色/接口与用户/接口对应实现类
 *
 */
@Service
public class AuthInterfaceRoleServiceImpl implements AuthInterfaceRoleService {

    private static final Logger log = LoggerFactory.getLogger(AuthInterfaceRoleServiceImpl.class);

    @Autowired
    private AuthInterfaceRoleRepository authInterfaceRoleRepository;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private MonitorProperties monitorProperties;

    @Override
    public Boolean checkRoleUrl(String roleCode, AuthInterfaceModel model) {

        Set<AuthInterfaceModel> authInterfaceModels = this.findRoleAuthInterfaceUrls(roleCode);
        // Turns a null result into an empty set, so the loop runs zero times and the answer is
        // FALSE.
        authInterfaceModels = ObjectUtils.defaultIfNull(authInterfaceModels, Sets.newHashSet());
        Boolean result = Boolean.FALSE;
        for (AuthInterfaceModel authInterfaceModel : authInterfaceModels) {
            // Objects.equals treats two nulls as equal, so a null URL in the request matches a
            // stored entry whose URL is also null.
            if (Objects.equals(model.getInterfaceUrl(), authInterfaceModel.getInterfaceUrl())
                    && Objects.equals(model.getRequestMethod(), authInterfaceModel.getRequestMethod())) {
                result = Boolean.TRUE;
            }
        }

        return result;
    }

    private Set<AuthInterfaceModel> findRoleAuthInterfaceUrls(String roleCode){
        // For application "monitor", tenant "t1" and role "ADMIN", this yields
        // "monitor:REDIS_KEY_AUTH_INTERFACE_ROLE:t1:ADMIN". A null part is joined as the text
        // "null".
        String mapName = String.join(
                ":",
                this.monitorProperties.getApplicationName(),
                "REDIS_KEY_AUTH_INTERFACE_ROLE",
                TenantUtils.getTenantCode(),
                roleCode
        );

        Boolean hasKey = this.redisTemplate.hasKey(mapName);
        // hasKey can return null; Boolean.TRUE.equals counts that as absent, so the set is
        // rebuilt.
        if (!Boolean.TRUE.equals(hasKey)) {
            // Every member gets this same score, so the score carries no order. The result ends up
            // in a Set anyway.
            double currentTimeMillis = System.currentTimeMillis();

            //一个角色至少对应一条权限关系,单用户角色存在，但不对应接口
            AuthInterfaceModel defaultModel = new AuthInterfaceModel();
            defaultModel.setInterfaceUrl("default_url");
            defaultModel.setRequestMethod(RequestMethod.POST.name());

            Set<ZSetOperations.TypedTuple<String>> typedTuples = Sets.newHashSet();
            // Members are JSON strings, so two rows with the same URL and method collapse into one
            // member.
            typedTuples.add(new DefaultTypedTuple<>(JSON.toJSONString(defaultModel), currentTimeMillis));

            List<AuthInterfaceRole> authInterfaceRoles = this.authInterfaceRoleRepository.findByTenantCodeAndRoleCode(TenantUtils.getTenantCode(), roleCode);
            if (CollectionUtils.isNotEmpty(authInterfaceRoles)) {
                typedTuples.addAll(
                        authInterfaceRoles
                                .stream()
                                .map(
                                        authInterfaceRole -> {
                                            AuthInterfaceModel model = new AuthInterfaceModel();
                                            model.setInterfaceUrl(authInterfaceRole.getInterfaceUrl());
                                            model.setRequestMethod(authInterfaceRole.getRequestMethod());
                                            return new DefaultTypedTuple<>(JSON.toJSONString(model), currentTimeMillis);
                                        }
                                )
                                .collect(Collectors.toSet()));
            }
            // The marker and all rows go in with one add, so the key never holds a partial set.
            // The add comes before expire because Redis ignores expire on a key that does not
            // exist yet. The marker also keeps the key present for roles with no rows, so those
            // roles skip the database until the key expires.
            redisTemplate.opsForZSet().add(mapName, typedTuples);
            // The whole set lives one minute from here. Later adds do not reset the timer.
            redisTemplate.expire(mapName, 1, TimeUnit.MINUTES);
        }

        // Range 0 to -1 returns every member, whether the set was already cached or just filled.
        Set<String> jsonSet = redisTemplate.opsForZSet().range(mapName, 0, -1);
        jsonSet = ObjectUtils.defaultIfNull(jsonSet, Sets.newHashSet());
        // Each JSON string is parsed back into a model. The marker entry is included in the
        // returned set.
        return jsonSet.stream().map(json -> JSON.parseObject(json, AuthInterfaceModel.class)).collect(Collectors.toSet());
    }

}
