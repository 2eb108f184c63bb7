/*
 * Keeps button-to-role bindings in step with role lifecycle events. Button codes under the
 * "button" key of the role's function map are bound when a role is created and rebound when it is
 * updated. Deletion is refused while any binding remains.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.rbac.sdk.event.RoleEventListener;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ButtonForRoleEventListener implements RoleEventListener {
	private static final String BUTTON_NAME = "button";
	@Autowired
	private ButtonRoleMappingService buttonRoleMappingService;
	@Autowired
	private CompetenceCustomProperties competenceCustomProperties;

	@Override
	public void onCreated(RoleVo role) {
		// 直接获取按钮信息
		Map<String, Set<String>> functionMaps = role.getFunctionMaps();
		// A role created without a function map, or without button codes, gets no bindings.
		if (CollectionUtils.isEmpty(functionMaps)) {
			return;
		}
		Set<String> buttonCodes = functionMaps.get(BUTTON_NAME);
		if (CollectionUtils.isEmpty(buttonCodes)) {
			return;
		}

		// 再进行权限的初次绑定
		String roleCode = role.getRoleCode();
		//获取租户编码
		String tenantCode = role.getTenantCode();
		buttonRoleMappingService.bindRole(roleCode, tenantCode, buttonCodes.toArray(new String[0]));
	}

	@Override
	public void onUpdate(RoleVo role) {
		// When the reBindOnRoleUpdate property is false, updates leave button bindings untouched.
		if (!competenceCustomProperties.getReBindOnRoleUpdate()) {
			return;
		}

		Map<String, Set<String>> functionMaps = role.getFunctionMaps();
		Set<String> buttonCodes = functionMaps == null ? null : functionMaps.get(BUTTON_NAME);
		// Missing or empty button codes become an empty array, so rebindRole receives no codes for
		// the role.
		if (CollectionUtils.isEmpty(buttonCodes)) {
			buttonCodes = Sets.newHashSet();
		}

		String roleCode = role.getRoleCode();
		// The tenant comes from TenantUtils for the current context, not from the role as in
		// onCreated and onDeleted.
		String tenantCode = TenantUtils.getTenantCode();
		buttonRoleMappingService.rebindRole(roleCode, tenantCode, buttonCodes.toArray(new String[0]));
	}

	@Override
	public void onDeleted(RoleVo role) {
		String tenantCode = role.getTenantCode();
		String roleCode = role.getRoleCode();

		long count = buttonRoleMappingService.countByRoleCodeAndTenantCode(roleCode, tenantCode);
		// Throws IllegalArgumentException when any button is still bound to the role in its
		// tenant, so the delete fails at this listener.
		Validate.isTrue(count == 0, "进行角色删除时，发现当前角色已经绑定了按钮信息，不允许进行删除!!");
	}

}
