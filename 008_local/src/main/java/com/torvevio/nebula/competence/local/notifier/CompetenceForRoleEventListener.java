/*
 * Keeps competence-to-role bindings in step with role lifecycle events. Competence codes under the
 * "competence" key of the role's function map are bound when a role is created. They are rebound
 * on update when configuration allows. A role that still has bound competences cannot be deleted.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.rbac.sdk.event.RoleEventListener;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 角色事件监听器实现类
 */
@Component
public class CompetenceForRoleEventListener implements RoleEventListener {
	private static final String COMPETENCE_NAME = "competence";
	@Autowired
	private CompetenceRoleMappingService competenceRoleMappingService;
	@Autowired
	private CompetenceVoService competenceVoService;

	@Autowired
	private CompetenceCustomProperties competenceCustomProperties;

	@Override
	public void onCreated(RoleVo role) {
		// 直接获取功能权限信息
		Map<String, Set<String>> functionMaps = role.getFunctionMaps();
		// With no function map or no competence codes, no binding is made for the new role.
		if (CollectionUtils.isEmpty(functionMaps)) {
			return;
		}
		Set<String> competenceCodes = functionMaps.get(COMPETENCE_NAME);
		if (CollectionUtils.isEmpty(competenceCodes)) {
			return;
		}

		// 再进行权限的初次绑定
		String roleCode = role.getRoleCode();
		// bindRole receives only the role code and the competence codes; the role's tenant is not
		// passed.
		competenceRoleMappingService.bindRole(roleCode, competenceCodes.toArray(new String[0]));
	}

	@Override
	public void onUpdate(RoleVo role) {
		// An update touches competence bindings only when reBindOnRoleUpdate is enabled.
		if (!competenceCustomProperties.getReBindOnRoleUpdate()) {
			return;
		}

		Map<String, Set<String>> functionMaps = role.getFunctionMaps();
		Set<String> competenceCodes = functionMaps == null ? null : functionMaps.get(COMPETENCE_NAME);
		// Missing codes are passed as an empty array, and the tenant is taken from TenantUtils
		// rather than from the role.
		if (CollectionUtils.isEmpty(competenceCodes)) {
			competenceCodes = Sets.newHashSet();
		}

		String roleCode = role.getRoleCode();
		String tenantCode = TenantUtils.getTenantCode();
		competenceRoleMappingService.reBindRole(roleCode, tenantCode, competenceCodes.toArray(new String[0]));
	}

	@Override
	public void onDeleted(RoleVo role) {
		String tenantCode = role.getTenantCode();
		// Competences are looked up by this single role code in the role's tenant; any result
		// makes Validate throw IllegalArgumentException, which stops the delete.
		Set<CompetenceVo> competences = competenceVoService.findByRoleCodes(tenantCode, new String[]{role.getRoleCode()});
		Validate.isTrue(CollectionUtils.isEmpty(competences), "进行角色删除时，发现当前角色已经绑定了功能信息，不允许进行删除!!");
	}

}
