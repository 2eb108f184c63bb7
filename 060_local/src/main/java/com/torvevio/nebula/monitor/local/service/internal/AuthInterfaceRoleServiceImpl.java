/*
 * Decides whether a role may call a URL and method, and records such grants. checkRoleUrl gets the
 * role's allowed URL/method pairs from findRoleAuthInterfaceUrls. That method serves them from a
 * Redis sorted set keyed by application, tenant and role. On a miss it fills the set from the
 * repository and lets it expire after one minute. autoAuthorization saves a row whose id is an MD5
 * of tenant, role, URL and method through the MyBatis-Plus repository. Checks read only the cached
 * set, so a change to stored rows reaches checkRoleUrl only after that set expires.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;
import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRoleMapperRepository;
import com.torvevio.nebula.monitor.local.repository.AuthInterfaceRoleRepository;
import com.torvevio.nebula.monitor.local.service.AuthInterfaceRoleService;
import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.RequestMethod;

@Service
public class AuthInterfaceRoleServiceImpl implements AuthInterfaceRoleService {
    private static final Logger log = LoggerFactory.getLogger(AuthInterfaceRoleServiceImpl.class);

    @Autowired(required = false)
    private AuthInterfaceRoleRepository authInterfaceRoleRepository;

    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;

    @Autowired(required = false)
    private MonitorProperties monitorProperties;

    @Autowired(required = false)
    @Lazy
    private AuthInterfaceRoleMapperRepository authInterfaceRoleMapperRepository;

    @Override
    public Boolean checkRoleUrl(String roleCode, AuthInterfaceModel model) {
        /**获取角色对应的所有接口集合*/
        Set<AuthInterfaceModel> authInterfaceModels = findRoleAuthInterfaceUrls(roleCode);
        // A null set is treated as empty, which leaves the result FALSE.
        authInterfaceModels = ObjectUtils.defaultIfNull(authInterfaceModels, Sets.newHashSet());

        Boolean result = Boolean.FALSE;
        // A grant matches only when both URL and method are exactly equal; there is no pattern or
        // prefix matching. The cached placeholder member also takes part in this comparison.
        for (AuthInterfaceModel authInterfaceModel : authInterfaceModels) {
            if (Objects.equals(model.getInterfaceUrl(), authInterfaceModel.getInterfaceUrl()) && Objects.equals(model.getRequestMethod(), authInterfaceModel.getRequestMethod())) {
                result = Boolean.TRUE;
            }
        }

        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.NOT_SUPPORTED)
    public void autoAuthorization(String roleCode, AuthInterfaceModel model) {
        // A missing role, model, URL or method leaves nothing to build the key from, so the call
        // returns without saving.
        if (StringUtil.isEmpty(roleCode) || Objects.isNull(model)) {
            return;
        }
        if (StringUtils.isBlank(model.getInterfaceUrl()) || StringUtils.isBlank(model.getRequestMethod())) {
            return;
        }

        // The same tenant, role, URL and method always give the same id, so saveOrUpdate updates one row
        // instead of adding duplicates. For example, "t1", "r1", "/api/a" and "GET" hash "t1r1/api/aGET".
        // The tenant is part of the key.
        String onlyKey = StringUtils.stripToEmpty(TenantUtils.getTenantCode()) + StringUtils.stripToEmpty(roleCode) + StringUtils.stripToEmpty(model.getInterfaceUrl()) + StringUtils.stripToEmpty(model.getRequestMethod());
        // The MD5 hex digest is always 32 characters, which gives a fixed-length id.
        String id = DigestUtils.md5DigestAsHex(onlyKey.getBytes(StandardCharsets.UTF_8));

        AuthInterfaceRole authInterfaceRole = new AuthInterfaceRole();
        authInterfaceRole.setId(id);
        // The stored tenant and role are the unstripped values, while the id was built from
        // stripped ones.
        authInterfaceRole.setTenantCode(TenantUtils.getTenantCode());
        authInterfaceRole.setRoleCode(roleCode);
        authInterfaceRole.setInterfaceUrl(model.getInterfaceUrl());
        authInterfaceRole.setRequestMethod(model.getRequestMethod());
        // saveOrUpdate inserts the row or updates the existing one with this id. The grant is seen
        // by checkRoleUrl only once the role's cached set has expired and been rebuilt.
        authInterfaceRoleMapperRepository.saveOrUpdate(authInterfaceRole);
    }

    /**
     * 获取角色对应的所有接口集合
     */
    private Set<AuthInterfaceModel> findRoleAuthInterfaceUrls(String roleCode) {
        /**从缓存中获取角色对应的接口信息*/
        String mapName = String.join(":", monitorProperties.getApplicationName(), "REDIS_KEY_AUTH_INTERFACE_ROLE", TenantUtils.getTenantCode(), roleCode);
        // A null answer counts as a missing key and triggers a rebuild.
        Boolean hasKey = redisTemplate.hasKey(mapName);
        if (!Boolean.TRUE.equals(hasKey)) {
            // Every member gets this one timestamp as its score; order plays no part, since the
            // result becomes a Set.
            double currentTimeMillis = System.currentTimeMillis();

            /**写入占位数据，使缓存键存在且一分钟后过期*/
            AuthInterfaceModel defaultModel = new AuthInterfaceModel();
            defaultModel.setInterfaceUrl("default_url");
            defaultModel.setRequestMethod(RequestMethod.POST.name());
            Set<ZSetOperations.TypedTuple<String>> typedTuples = Sets.newHashSet();
            typedTuples.add(new DefaultTypedTuple<>(JSON.toJSONString(defaultModel), currentTimeMillis));

            /**获取角色对应的全部接口集合*/
            List<AuthInterfaceRole> authInterfaceRoles = authInterfaceRoleRepository.findByTenantCodeAndRoleCode(TenantUtils.getTenantCode(), roleCode);
            if (CollectionUtils.isNotEmpty(authInterfaceRoles)) {
                // Each row becomes the JSON of its URL/method pair, so rows with the same pair
                // collapse into one member.
                typedTuples.addAll(authInterfaceRoles.stream().<ZSetOperations.TypedTuple<String>>map(authInterfaceRole -> {
                    AuthInterfaceModel model = new AuthInterfaceModel();
                    model.setInterfaceUrl(authInterfaceRole.getInterfaceUrl());
                    model.setRequestMethod(authInterfaceRole.getRequestMethod());
                    return new DefaultTypedTuple<>(JSON.toJSONString(model), currentTimeMillis);
                }).collect(Collectors.toSet()));
            }
            // The placeholder and all rows go in with one add, so the key never holds a partial
            // set. The placeholder makes the key exist even when the role has no rows. This keeps
            // repeated requests from querying the database until expiry. It is also returned as a
            // member of the set.
            redisTemplate.opsForZSet().add(mapName, typedTuples);
            // The expiry is set after the add, since Redis ignores expire on a missing key. The
            // whole set is rebuilt one minute after it was built.
            redisTemplate.expire(mapName, 1L, TimeUnit.MINUTES);
        }
        /**获取集合*/
        Set<String> jsonSet = redisTemplate.opsForZSet().range(mapName, 0, -1);
        jsonSet = ObjectUtils.defaultIfNull(jsonSet, Sets.newHashSet());
        // Each JSON member, the placeholder included, is parsed back into a model.
        return jsonSet.stream().map(json -> JSON.parseObject(json, AuthInterfaceModel.class)).collect(Collectors.toSet());
    }
}
