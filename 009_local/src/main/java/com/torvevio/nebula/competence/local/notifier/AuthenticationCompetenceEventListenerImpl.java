/*
 * Works out which role codes may call the current request, and which roles skip the method check.
 * For each matched Spring request mapping, every URL pattern is looked up in the competence cache
 * and the hits are grouped by mapping. Each competence is then tested by the CompetenceRegister
 * bean whose type matches its own, through findCompetenceRegister. Role codes stored as
 * "tenant|role" are kept only when their tenant equals the request tenant.
 * onRequestIgnoreMethodCheckRoles reads a separate list of role codes from RbacCustomProperties.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * 鉴权过程中的权限事件监听实现
 *
 */
public class AuthenticationCompetenceEventListenerImpl implements AuthenticationCompetenceEventListener {

  @Autowired
  private RbacCustomProperties rbacCustomProperties;
  @Autowired
  private CompetenceCacheService competenceCacheService;
  @Autowired
  private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;

  /**
   * 返回一个集合，集合中的角色代码不会经过方法权限的验证，系统可以依据该集合设置一些不需要对方法进行权限验证的角色代码
   *
   * @return 角色代码的集合
   */
  public Set<String> onRequestIgnoreMethodCheckRoles() {
    String[] ignoreMethodCheckRoles = rbacCustomProperties.getIgnoreMethodCheckRoles();
    if (ignoreMethodCheckRoles != null && ignoreMethodCheckRoles.length != 0) {
      return Sets.newHashSet(ignoreMethodCheckRoles);
    }
    // An unset or empty property yields null rather than an empty set, so callers must test for
    // null.
    return null;
  }

  @Override
  public Set<String> onRequestRoleCodes(List<RequestMappingInfo> matchedRequestMappings,
      String tenantCode, HttpServletRequest httpRequest) {

    // A set, so a role granted by several matching competences is reported once.
    Set<String> resultRoleCodes = Sets.newHashSet();

    // Keyed by mapping in match order. The competences of all patterns of one mapping are merged
    // into the set stored for that mapping.
    Map<RequestMappingInfo, Set<CompetenceVo>> matchedItem = Maps.newLinkedHashMap();

    for (RequestMappingInfo requestMappingInfo : matchedRequestMappings) {
      Set<String> resources = requestMappingInfo.getPatternsCondition().getPatterns();
      if (resources != null && !resources.isEmpty()) {
        for (String resource : resources) {
          // Lookup is per pattern, so a mapping with two patterns collects the union of both
          // lookups into one entry.
          Set<CompetenceVo> cacheCompetences = competenceCacheService.findByResource(resource, 1);
          if (!CollectionUtils.isEmpty(cacheCompetences)) {
            matchedItem.computeIfAbsent(requestMappingInfo, k -> Sets.newLinkedHashSet()).addAll(cacheCompetences);
          }
        }
      }
    }

    // 如果没有找到
    if (matchedItem.isEmpty()) {
      // No cached competence for any pattern means no role can reach the request; a new empty set
      // is returned, never null.
      return Sets.newHashSet();
    }

    // 过滤资源
    Set<CompetenceVo> currentCompetences = Sets.newLinkedHashSet();
    for (Map.Entry<RequestMappingInfo, Set<CompetenceVo>> entryItem : matchedItem.entrySet()) {
      RequestMappingInfo requestMappingInfo = entryItem.getKey();
      final Set<CompetenceVo> competences = entryItem.getValue();
      for (CompetenceVo competenceVo : competences) {
        // A blank type falls back to the "default" register. Any other type must have a register
        // bean, or findCompetenceRegister throws and the whole check fails.
        String type = competenceVo.getType();
        if (StringUtils.isBlank(type)) {
          type = "default";
        }
        final CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = findCompetenceRegister(type);
        // The register decides whether the competence really applies to this mapping, tenant and
        // request; competences it rejects add no roles.
        if (matchedCompetenceRegister.matchedResources(competenceVo, requestMappingInfo, tenantCode, httpRequest)) {
          currentCompetences.add(competenceVo);
        }
      }
    }

    // 如果没有任何权限信息能够与当前的请求匹配，则返回空集合
    if (currentCompetences.isEmpty()) {
      return Sets.newHashSet();
    }

    // 过滤当前权限信息中，是否符合当前租户的设置
    for (final CompetenceVo competence : currentCompetences) {
      // 根据租户信息，过滤当前所有的角色代码集合（格式为“租户代码|角色代码”）
      Set<String> tenantAndRoleCodes = competence.getRoleCodes();
      if (CollectionUtils.isEmpty(tenantAndRoleCodes)) {
        // A competence with no role codes grants nothing but does not stop the others.
        continue;
      }

      // Example: for tenant "t1", the codes {"t1|admin", "t2|admin", "t1|user"} give {"admin",
      // "user"}. Each entry needs both parts, because index 1 of the split result is read.
      Set<String> currentRoleCodes = tenantAndRoleCodes.stream()
          .filter(item -> StringUtils.equals(StringUtils.split(item, "|")[0], tenantCode))
          .map(item -> StringUtils.split(item, "|")[1]).collect(Collectors.toSet());

      // 收集当前租户下的角色代码
      if (!CollectionUtils.isEmpty(currentRoleCodes)) {
        resultRoleCodes.addAll(currentRoleCodes);
      }
    }

    // 如果最后的结果中不包含任何角色信息，则返回空集合
    if (resultRoleCodes.isEmpty()) {
      return Sets.newHashSet();
    } else {
      return resultRoleCodes;
    }
  }

  /**
   * 根据指定的权限类型值，获取到匹配的权限注册器
   *
   * @param type 权限类型值
   * @return 权限注册器
   */
  private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> findCompetenceRegister(String type) {
    if (StringUtils.isBlank(type)) {
      type = "default";
    }

    // An empty or missing register set fails fast with IllegalArgumentException, before any type
    // is compared.
    Validate.isTrue(!CollectionUtils.isEmpty(this.competenceRegisters), "错误的CompetenceRegister信息，请检查!!");
    CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
    // The first register whose type equals the given type wins. If several share a type, the
    // iteration order of the injected set decides.
    for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : this.competenceRegisters) {
      if (StringUtils.equals(type, competenceRegister.getType())) {
        matchedCompetenceRegister = competenceRegister;
        break;
      }
    }
    // Throws NullPointerException when no register carries this type.
    Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
    return matchedCompetenceRegister;
  }
}
