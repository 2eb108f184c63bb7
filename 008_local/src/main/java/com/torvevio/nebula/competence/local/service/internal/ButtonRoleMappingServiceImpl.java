/*
 * Maintains the rows that map roles to buttons within a tenant. Each change first checks that the
 * role exists (for the per-button rebind, that the button exists), resolves buttons by code
 * through ButtonRepository, and saves or deletes ButtonRoleMappingEntity rows. A blank tenant code
 * is replaced by TenantUtils.getTenantCode(), but only after the role lookup has used the value as
 * passed. Writes run in a transaction, so a failed Validate check partway through a loop rolls
 * back the rows already saved in that call. Count and lookup methods return zero or an empty list
 * for blank input instead of throwing.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.ButtonRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.local.repository.ButtonRoleMappingRepository;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ButtonRoleMappingServiceImpl implements ButtonRoleMappingService {

	@Autowired
	private ButtonRepository buttonRepository;

	@Autowired
	private ButtonRoleMappingRepository buttonRoleMappingRepository;
	
	@Autowired
	private RoleVoService roleVoService;

	@Override
	@Transactional
	public void bindRole(String roleCode, String tenantCode, String[] buttonCodes) {
		Validate.notBlank(roleCode, "进行按钮和角色绑定时，必须指定当前角色编号!!");
		// The role is looked up with tenantCode as passed, before the blank default below is
		// applied.
		RoleVo roleVo = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
		Validate.notNull(roleVo, "没有发现指定的角色信息!!");
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
		}
		Validate.isTrue(buttonCodes != null && buttonCodes.length > 0, "进行按钮和角色绑定时，必须传入按钮业务编号!!");
		Validate.notNull(roleVo, "没有发现指定的角色信息!!");

		for (String buttonCode : buttonCodes) {
			ButtonEntity opButton = buttonRepository.findByCode(buttonCode);
			Validate.notNull(opButton, "没有发现指定的按钮信息[%s]，请检查!!", buttonCode);

			// An existing mapping for this role, button and tenant is skipped, so repeating a bind
			// adds no duplicate rows.
			long count = buttonRoleMappingRepository.countByRoleCodeAndButtonIdAndTenantCode(roleCode, opButton.getId(), tenantCode);
			if (count == 0) {
				ButtonRoleMappingEntity newButtonRoleMapping = new ButtonRoleMappingEntity();
				newButtonRoleMapping.setButton(opButton);
				newButtonRoleMapping.setRoleCode(roleCode);
				newButtonRoleMapping.setTenantCode(tenantCode);

				buttonRoleMappingRepository.save(newButtonRoleMapping);
			}
		}
	}

	@Transactional
	public void unbindByRoleCode(String roleCode, String tenantCode) {
		// Deletes every mapping of the role in the tenant; no button codes are involved.
		Validate.notBlank(roleCode, "进行按钮和角色绑定时，必须指定当前角色编号!!");
		RoleVo roleVo = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
		Validate.notNull(roleVo, "没有发现指定的角色信息!!");
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
		}

		buttonRoleMappingRepository.unbindByRoleCode(roleCode, tenantCode);
	}

	@Override
	@Transactional
	public void unbindByRoleCodeAndButtonCodes(String roleCode, String tenantCode, String[] buttonCodes) {
		Validate.notBlank(roleCode, "进行按钮和角色绑定时，必须指定当前角色编号!!");
		RoleVo roleVo = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
		Validate.notNull(roleVo, "没有发现指定的角色信息!!");
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
		}

		Validate.isTrue(buttonCodes != null && buttonCodes.length > 0, "进行按钮和角色绑定时，必须传入按钮业务编号!!");
		for (String buttonCode : buttonCodes) {
			ButtonEntity opButton = buttonRepository.findByCode(buttonCode);
			Validate.notNull(opButton, "没有发现指定的按钮信息[%s]，请检查!!", buttonCode);

			// Each code must resolve to a button or the whole call fails; mappings are removed one
			// button at a time.
			buttonRoleMappingRepository.unbindByRoleCodeAndButtonId(roleCode, tenantCode, opButton.getId());
		}
	}

	@Override
	@Transactional
	public void rebindRole(String roleCode, String tenantCode, String[] buttonCodes) {
		Validate.notBlank(roleCode, "进行按钮和角色绑定时，必须指定当前角色编号!!");
		RoleVo roleVo = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
		Validate.notNull(roleVo, "没有发现指定的角色信息!!");
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
		}

		// Replace semantics: all mappings of the role are deleted first, then one row is saved per
		// given code with no duplicate check. A null array leaves the role with no buttons.
		buttonRoleMappingRepository.unbindByRoleCode(roleCode, tenantCode);
		if (buttonCodes != null) {
			for (String buttonCode : buttonCodes) {
				ButtonEntity opButton = buttonRepository.findByCode(buttonCode);
				Validate.notNull(opButton, "没有发现指定的按钮信息[%s]，请检查!!", buttonCode);

				ButtonRoleMappingEntity newButtonRoleMapping = new ButtonRoleMappingEntity();
				newButtonRoleMapping.setButton(opButton);
				newButtonRoleMapping.setRoleCode(roleCode);
				newButtonRoleMapping.setTenantCode(tenantCode);

				buttonRoleMappingRepository.save(newButtonRoleMapping);
			}
		}
	}

	@Override
	@Transactional
	public void rebindRole(String[] roleCodes, String tenantCode, String buttonCode) {
		// Counterpart to the role-keyed rebind: this one replaces the set of roles bound to a
		// single button.
		Validate.notBlank(buttonCode, "进行按钮和角色绑定时，必须指定按钮编号!!");
		ButtonEntity currentButton = buttonRepository.findByCode(buttonCode);
		Validate.notNull(currentButton, "没有发现指定的角色信息!!");
		if (StringUtils.isBlank(tenantCode)){
			tenantCode = TenantUtils.getTenantCode();
		}

		buttonRoleMappingRepository.unbindByButtonId(currentButton.getId(), tenantCode);
		// flush sends the delete to the database before the new rows are saved in the same
		// transaction.
		buttonRoleMappingRepository.flush();
		
		if (roleCodes != null && roleCodes.length != 0) {
			for (String roleCode : roleCodes) {
				// Each role must exist in the resolved tenant. A null or empty array simply leaves
				// the button with no roles.
				RoleVo currentRole = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
				Validate.notNull(currentRole, "没有发现指定的角色信息[%s]，请检查!!", roleCode);
				

				ButtonRoleMappingEntity newButtonRoleMapping = new ButtonRoleMappingEntity();
				newButtonRoleMapping.setButton(currentButton);
				newButtonRoleMapping.setRoleCode(roleCode);
				newButtonRoleMapping.setTenantCode(tenantCode);

				buttonRoleMappingRepository.save(newButtonRoleMapping);
			}
		}
	}

	@Override
	public long countByRoleCodeAndTenantCode(String roleCode, String tenantCode) {
		// A blank tenant code gives 0 here rather than falling back to the current tenant.
		if (StringUtils.isAnyBlank(roleCode, tenantCode)) {
			return 0L;
		}

		return buttonRoleMappingRepository.countByRoleCodeAndTenantCode(roleCode, tenantCode);
	}

	@Override
	public long countByButtonCode(String buttonCode) {
		if (StringUtils.isBlank(buttonCode)) {
			return 0L;
		}

		ButtonEntity currentButton = buttonRepository.findByCode(buttonCode);
		if (currentButton == null) {
			return 0L;
		}

		// Counts by button id alone, with no tenant filter; an unknown code gives 0.
		return buttonRoleMappingRepository.countByButtonId(currentButton.getId());
	}

	@Override
	public List<String> findButtonsIdsByRoleCode(String copyRoleCode, String tenantCode) {
		// A blank role code gives an empty list, and a blank tenant code falls back to the current
		// tenant.
		if (StringUtils.isBlank(copyRoleCode)) {
			return new ArrayList<String>(0);
		}
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
		}

		return buttonRoleMappingRepository.findButtonsIdsByRoleCode(copyRoleCode, tenantCode);
	}

}
