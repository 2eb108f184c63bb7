/*
 * Answers two questions for the security layer: which role codes skip method checks, read from
 * RBAC configuration, and which role codes may call the matched request mappings. For the second,
 * each URL pattern of each mapping is looked up in the competence cache. Each competence found is
 * then confirmed by the CompetenceRegister whose type equals the competence type. The role codes
 * of the confirmed competences are kept for the current tenant. Registers are injected as a set
 * and searched one by one by type.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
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
 * 安全认证事件监听器实现类
 */
public class AuthenticationCompetenceEventListenerImpl implements AuthenticationCompetenceEventListener {

	@Autowired
	private RbacCustomProperties rbacCustomProperties;

	@Autowired
	private CompetenceCacheService competenceCacheService;

	@Autowired
	private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;

	@Override
	public Set<String> onRequestIgnoreMethodCheckRoles() {
		// 获取配置文件中，需要忽略的角色编码
		String[] ignoreMethodCheckRoles = rbacCustomProperties.getIgnoreMethodCheckRoles();
		// 如果没有配置，则直接返回null
		if (ignoreMethodCheckRoles == null || ignoreMethodCheckRoles.length == 0) {
			// Callers receive null, not an empty set, when no ignore roles are configured, so they
			// must handle null.
			return null;
		}
		// 否则将配置的东西整理成Set集合返回
		return Sets.newHashSet(ignoreMethodCheckRoles);
	}

	@Override
	public Set<String> onRequestRoleCodes(List<RequestMappingInfo> matchedRequestMappings, String tenantCode,
			HttpServletRequest httpRequest) {
		Set<String> resultRoleCodes = Sets.newHashSet();
		// 定义一个Map，以便后续尝试匹配功能权限
		Map<RequestMappingInfo, Set<CompetenceVo>> matchedItem = Maps.newLinkedHashMap();
		for (RequestMappingInfo requestMappingInfo : matchedRequestMappings) {
			// A mapping may carry several URL patterns; a mapping without patterns adds nothing.
			Set<String> resources = requestMappingInfo.getPatternsCondition().getPatterns();
			if (resources == null || resources.isEmpty()) {
				continue;
			}

			for (String resource : resources) {
				// 根据`resource`从缓存中获取匹配的所有权限
				Set<CompetenceVo> cacheCompetences = competenceCacheService.findByResource(resource, 1);
				if (CollectionUtils.isEmpty(cacheCompetences)) {
					continue;
				}
				// If several patterns of one mapping match, their competences are merged into the
				// set kept for that mapping.
				matchedItem.computeIfAbsent(requestMappingInfo, k -> Sets.newLinkedHashSet()).addAll(cacheCompetences);
			}
		}

		// When no pattern matched anything in the cache, no role may pass, and an empty set is
		// returned rather than null.
		if (matchedItem.isEmpty()) {
			return Sets.newHashSet();
		}

		Set<CompetenceVo> currentCompetences = Sets.newLinkedHashSet();
		for (Map.Entry<RequestMappingInfo, Set<CompetenceVo>> entryItem : matchedItem.entrySet()) {
			RequestMappingInfo requestMappingInfo = entryItem.getKey();
			Set<CompetenceVo> competences = entryItem.getValue();
			for (CompetenceVo competenceVo : competences) {

				// A competence with a blank type is checked by the register whose type is
				// "default", and findCompetenceRegister throws if no register has that type.
				String type = competenceVo.getType();
				if (StringUtils.isBlank(type)) {
					type = "default";
				}

				// 再取出对应的授权注册器
				CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = findCompetenceRegister(type);
				// 找到对应的授权注册器，并对比，其权限资源和请求是否匹配，如果匹配再决定是否最终权限
				if (matchedCompetenceRegister.matchedResources(competenceVo, requestMappingInfo, tenantCode, httpRequest)) {
					currentCompetences.add(competenceVo);
				}
			}
		}

		if (currentCompetences.isEmpty()) {
			return Sets.newHashSet();
		}

		for (CompetenceVo competence : currentCompetences) {
			Set<String> tenantAndRoleCodes = competence.getRoleCodes();
			if (CollectionUtils.isEmpty(tenantAndRoleCodes)) {
				continue;
			}
			// Role codes are stored as tenant|role, and only entries whose tenant part equals
			// tenantCode count; with tenantCode t1, the entries t1|admin and t2|admin give just
			// admin.
			Set<String> currentRoleCodes = tenantAndRoleCodes.stream()
					.filter(item -> StringUtils.equals(StringUtils.split(item, "|")[0], tenantCode))
					.map(item -> StringUtils.split(item, "|")[1]).collect(Collectors.toSet());
			if (CollectionUtils.isEmpty(currentRoleCodes)) {
				continue;
			}

			resultRoleCodes.addAll(currentRoleCodes);
		}

		// Matched competences that carry no roles for this tenant also end in an empty set, never
		// null.
		if (resultRoleCodes.isEmpty()) {
			return Sets.newHashSet();
		}
		return resultRoleCodes;
	}

	/**
	 * 通过类型来查询匹配的授权注册器
	 * 
	 * @param type
	 *            授权类型编码
	 * @return 返回对应的授权类型的注册器信息
	 */
	private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> findCompetenceRegister(String type) {
		if (StringUtils.isBlank(type)) {
			type = "default";
		}
		// An empty or null register set fails here with IllegalArgumentException before any
		// search.
		Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");

		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
		// The first register whose getType equals type is used; if none matches, Validate.notNull
		// throws NullPointerException, so each competence type in the cache needs a register.
		for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
			if (StringUtils.equals(type, competenceRegister.getType())) {
				matchedCompetenceRegister = competenceRegister;
				break;
			}
		}
		Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
		return matchedCompetenceRegister;
	}

}
