/*
 * Filters competence and button records against criteria fixed by the constructor. Each filter
 * call returns null to drop a record, or the copied record with its roles narrowed to bare role
 * codes. Competences must match a path, exactly or by substring, plus the HTTP method and status;
 * buttons are checked by status only. Given a tenant and role codes with isAdmin false, a record
 * survives only if one of its entries equals tenant|role for a requested role. With isAdmin set,
 * the configured ignore-check roles are reported instead.
 */
package com.torvevio.nebula.rbac.local.service.strategy;

import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 按照 resources(路径), methods（请求方法）, status（状态）, currentTenantCode (租户编码),
 * roleCodes(角色编码) 进行过滤
 * 布尔型(boolean)： like(模糊匹配，0-false, 1-true);
 * 布尔型(boolean): isAdmin表示是否要忽略角色的匹配
 */
public class QueryByResourcesAndMethodAndRoleCodes extends AbstractCompetenceQueryStrategy
		implements CompetenceQueryStrategy {

	/**
	 * Candidate paths; the constructor rejects a null or empty array, so the resource loop in
	 * filterCompetence always has something to test.
	 */
	private String[]			resources;
	private boolean				like;
	private String				method;
	private Integer				status;
	private String				tenantCode;
	private String[]			roleCodes;
	private boolean				isAdmin;
	private String[]			ignoreMethodCheckRoles;

	public QueryByResourcesAndMethodAndRoleCodes(String[] resources, boolean like, String method, Integer status,
			String tenantCode, String[] roleCodes, boolean isAdmin, String[] ignoreMethodCheckRoles) {
		super();
		this.resources = resources;
		if (this.resources == null || this.resources.length == 0) {
			throw new IllegalArgumentException("进行菜单/功能匹配时，必须传入基于比较的功能信息");
		}
		this.like = like;
		this.method = method;
		this.status = status;
		this.tenantCode = tenantCode;
		this.roleCodes = roleCodes;
		this.isAdmin = isAdmin;
		this.ignoreMethodCheckRoles = ignoreMethodCheckRoles;
	}

	@Override
	public CompetenceVo filterCompetence(CompetenceVo competence) {
		String targetResource = competence.getResource();
		String targetMethods = competence.getMethods();
		Integer targetStatus = competence.getTstatus();
		String targetRoles = competence.getRoles();
		// Set to true only once a resource matches; the role check below can reset it to false.
		boolean canContinue = false;
		// 当且仅当三个不为NULL的时候，才执行判断
		if (StringUtils.isAnyBlank(targetResource, targetMethods) || targetStatus == null) {
			return null;
		}

		// 执行方法匹配（当且仅当方法不为空，才会执行该过滤方法）
		if (!StringUtils.isBlank(method) && StringUtils.indexOf(targetMethods, method) == -1) {
			// Substring test, so method GET passes for targetMethods GET,POST; a blank method
			// turns this check off.
			return null;
		}
		// 执行状态匹配
		if (status != null && status.intValue() != targetStatus) {
			// A null status accepts every state; otherwise the record's tstatus must equal it.
			return null;
		}
		CompetenceVo copyCompetence = copyCompetence(competence);
		String[] matchedRolesReuslt = new String[0];
		for (String specialResource : resources) {
			if (!like && StringUtils.equals(specialResource, targetResource)) {
				canContinue = true;
				break;
			}
			// In like mode the record's resource must occur inside a requested path: target /user
			// matches requested /user/list, but not the reverse.
			if (like && StringUtils.indexOf(specialResource, targetResource) != -1) {
				canContinue = true;
				break;
			}
		}
		if (!canContinue) {
			return null;
		}
		
		// Role narrowing needs both a tenant and at least one role code; otherwise a non-admin
		// record keeps its stored roles unchanged.
		if (!isAdmin && StringUtils.isNotBlank(tenantCode) && roleCodes != null && roleCodes.length > 0) {
			// 通过租户和角色的格式化信息进行菜单/功能的查询
			// 执行禁止角色的检测（如果当前targetRoles 是空的，也不会往下走）
			if (StringUtils.isEmpty(targetRoles)) {
				canContinue = false;
			} else {
				List<String> matchTargetRoles = Lists.newArrayList();
				for (String roleCode : roleCodes) {
					matchTargetRoles.add(StringUtils.join(tenantCode, "|", roleCode));
				}
				final String[] matchTargetRoleArray = matchTargetRoles.toArray(new String[0]);
				String[] matchedRoles = Arrays.stream(StringUtils.split(targetRoles, ","))
						.filter(item -> (StringUtils.equalsAny(item, matchTargetRoleArray))).toArray(String[]::new);
				if (matchedRoles == null || matchedRoles.length == 0) {
					canContinue = false;
				} else {
					// Each match such as t1|admin keeps only the part after the bar, admin, so the
					// caller sees plain role codes.
					matchedRolesReuslt = Arrays.stream(matchedRoles).map(item -> StringUtils.split(item, "|")[1])
							.toArray(String[]::new);
				}
			}
		} else if (isAdmin) {
			// 支持忽略角色检测，例如如果当前需要忽略检测的时候，则将当前所支持的忽略检测的角色按照实际情况传递给页面
			matchedRolesReuslt = this.ignoreMethodCheckRoles;
		}
		if (!canContinue) {
			return null;
		}
		// An empty result, as when isAdmin is set but no ignore roles are configured, leaves the
		// roles on the copy as stored.
		if (matchedRolesReuslt != null && matchedRolesReuslt.length > 0) {
			copyCompetence.setRoles(StringUtils.join(matchedRolesReuslt, ","));
		}
		return copyCompetence;
	}

	@Override
	public ButtonVo filterButton(ButtonVo button) {
		boolean effective = button.getEffective();
		Set<String> targetRoles = button.getRoles();
		// 执行状态匹配
		if (status != null && status.intValue() != (effective ? 1 : 0)) {
			// Buttons carry a boolean instead of tstatus, so status 1 matches effective buttons
			// and 0 matches ineffective ones.
			return null;
		}

		ButtonVo copyButton = nebulaToolkitService.copyObjectByWhiteList(button, ButtonVo.class, LinkedHashSet.class,
				ArrayList.class, new String[0]);
		Set<String> matchedRolesReuslt = Sets.newLinkedHashSet();
		if (!isAdmin && StringUtils.isNotBlank(tenantCode) && roleCodes != null && roleCodes.length > 0) {
			if (CollectionUtils.isEmpty(targetRoles)) {
				// Unlike filterCompetence, which also returns null here, this drops a button
				// without roles right away rather than through a flag.
				return null;
			}

			List<String> matchTargetRoles = Lists.newArrayList();
			for (String roleCode : roleCodes) {
				matchTargetRoles.add(StringUtils.join(tenantCode, "|", roleCode));
			}
			final String[] matchTargetRoleArray = matchTargetRoles.toArray(new String[0]);
			String[] matchedRoles = targetRoles.stream()
					.filter(item -> (StringUtils.equalsAny(item, matchTargetRoleArray))).toArray(String[]::new);
			if (matchedRoles == null || matchedRoles.length == 0) {
				return null;
			} else {
				matchedRolesReuslt = Arrays.stream(matchedRoles).map(item -> StringUtils.split(item, "|")[1])
						.collect(Collectors.toSet());
			}
		} else if (isAdmin) {
			matchedRolesReuslt = Sets.newHashSet(ignoreMethodCheckRoles);
		} else {
			// Without a tenant or role codes, the button keeps its own role set, which may be
			// null.
			matchedRolesReuslt = targetRoles;
		}
		copyButton.setRoles(matchedRolesReuslt);

		return copyButton;
	}
}
