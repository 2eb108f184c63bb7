/*
 * Makes sure that each role code listed in the configured ignore-method-check roles exists in the
 * tenant whose code is default. doInitForAppCode always returns true, so initForAppCode runs for
 * every app code it is given. initForAppCode validates each code, looks the role up by tenant and
 * code, and saves a new role only when none is found. Because existing roles are skipped, running
 * it again for another app code or on a later start adds no duplicates.
 */
package com.torvevio.nebula.rbac.local.init;

import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;

import java.util.Date;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 角色环境初始化方案
 * <p>
 * 此处将创建ignore-method-check-roles中的角色到租户default中
 *
 */
@Component
public class RoleProcessEnvironmentInit implements InitProcessEnvironmentService {
    @Autowired
    private RbacCustomProperties rbacCustomProperties;
    @Autowired
    private RoleRepository roleRepository;

    @Override
    public boolean doInitForAppCode(String appCode) {
        return true;
    }

    @Override
    @Transactional
    public void initForAppCode(String appCode) {
        // 将ignore-method-check-roles中配置的超级管理员角色创建到预设租户（编号为default）中，已存在的则跳过
        String[] superRoleCodes = rbacCustomProperties.getIgnoreMethodCheckRoles();
        // One uppercase letter, then only uppercase letters or digits: ADMIN and R2D2 pass, while
        // admin and 1ADMIN fail.
        String pattern = "^[A-Z]{1}[A-Z0-9]*$";
        String defaultTenantCode = "default";
        for (String superRoleCode : superRoleCodes) {
            // A code that does not match throws IllegalArgumentException. Under @Transactional,
            // that rolls back any roles already saved earlier in this loop.
            Validate.matchesPattern(superRoleCode, pattern, "系统启动时，发现boot的yml配置设定了超级管理员角色[%s]，但是该角色的编码不符合要求（只能由子母和数字组成，首字母不能是数字，所有字母需要大写），请进行修改后再重启！！", superRoleCode);
            RoleEntity exsitRole = this.roleRepository.findByTenantCodeAndRoleCode(defaultTenantCode, superRoleCode);
            if (exsitRole == null) {
                RoleEntity superRole = new RoleEntity();
                Date now = new Date();
                String createAccount = "admin";
                String modifyAccount = "admin";
                String describe = "超级管理员";
                String defaultUrl = "";
                String roleType = "";
                int state = 1;
                // The parts are joined with no separator, so code ADMIN gives the comment
                // 超级管理员ADMIN.
                superRole.setComment(StringUtils.join(new String[]{describe, superRoleCode}));
                superRole.setCreateAccount(createAccount);
                superRole.setCreateTime(now);
                superRole.setModifyAccount(modifyAccount);
                superRole.setModifyTime(now);
                superRole.setDefaultUrl(defaultUrl);
                superRole.setIsDeny(true);
                superRole.setRoleCode(superRoleCode);
                superRole.setRoleType(roleType);
                superRole.setTenantCode(defaultTenantCode);
                // Every role created here gets tstatus 1, with the same timestamp for creation and
                // modification.
                superRole.setTstatus(state);
                this.roleRepository.save(superRole);
            }
        }
    }
}
