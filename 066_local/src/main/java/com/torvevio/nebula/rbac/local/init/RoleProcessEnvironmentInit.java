/*
 * Creates one role for each role code that the RBAC properties list as ignore-method-check roles,
 * all under the tenant code "default". initForAppCode validates each code, then looks it up by
 * tenant and code, and saves a new role only when the lookup finds none, so later runs leave
 * existing rows alone. The whole loop runs in one transaction.
 */
package com.torvevio.nebula.rbac.local.init;

import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;

import java.util.Date;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RoleProcessEnvironmentInit implements InitProcessEnvironmentService{
	@Autowired
	private RbacCustomProperties rbacCustomProperties;
	@Autowired
	private RoleRepository roleRepository;

	@Override
	public boolean doInitForAppCode(String appCode) {
		// Answers true for every appCode, with no check on its value.
		return true;
	}

	@Override
	@Transactional
	public void initForAppCode(String appCode) {
		String[] superRoleCodes = rbacCustomProperties.getIgnoreMethodCheckRoles();

		// The code must start with one uppercase letter, followed only by uppercase letters or
		// digits: "ADMIN1" passes, while "1ADMIN" and "Admin" fail.
		String pattern = "^[A-Z]{1}[A-Z0-9]*$";
		String defaultTenantCode = "default";
		for(String superRoleCode : superRoleCodes) {
			// A failing code throws IllegalArgumentException with this message, which also rolls
			// back roles saved earlier in the same transaction.
			Validate.matchesPattern(
					superRoleCode,
					pattern,
					"系统启动时，发现boot的yml配置设定了超级管理员角色[%s]，但是该角色的编码不符合要求（只能由子母和数字组成，首字母不能是数字，所有字母需要大写），请进行修改后再重启！！",
					superRoleCode);
			RoleEntity exsitRole = this.roleRepository.findByTenantCodeAndRoleCode(defaultTenantCode, superRoleCode);
			if (exsitRole == null) {
				RoleEntity superRole = new RoleEntity();
				Date now = new Date();
				// The comment is the label joined directly to the code with no separator, for
				// example the label followed by "ADMIN".
				superRole.setComment(StringUtils.join(new String[]{"超级管理员", superRoleCode}));
				superRole.setCreateAccount("admin");
				superRole.setCreateName("超级管理员");
				superRole.setCreateTime(now);
				superRole.setModifyAccount("admin");
				superRole.setModifyName("超级管理员");
				superRole.setModifyTime(now);
				superRole.setDefaultUrl("");
				superRole.setIsDeny(true);
				superRole.setRoleCode(superRoleCode);
				superRole.setRoleName("超级管理员");
				superRole.setRoleType("");
				superRole.setTenantCode(defaultTenantCode);
				superRole.setTstatus(1);
				this.roleRepository.save(superRole);
			}
		}
	}
}
