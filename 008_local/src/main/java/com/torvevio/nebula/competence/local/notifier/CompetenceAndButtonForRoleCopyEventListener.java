/*
 * Copies a source role's competence and button bindings onto a newly copied role when a role copy
 * event fires. The source role is named by getCopyRoleCode and the target by getRoleCode, both in
 * the role's tenant. Bound ids are looked up, resolved to entities and then to codes, and those
 * codes are bound to the target role. All of this runs inside one transaction.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.service.ButtonService;
import com.torvevio.nebula.competence.local.service.CompetenceService;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.rbac.sdk.event.RoleCopyEventListener;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/*
[@Component]标记此类可作为Spring管理的组件(Bean)。通过 Spring 容器来自动装配和管理，使得在需要使用该类的地方可以直接注入和使用。 */
@Component
public class CompetenceAndButtonForRoleCopyEventListener implements RoleCopyEventListener {

    private static final Logger log = LoggerFactory.getLogger(CompetenceAndButtonForRoleCopyEventListener.class);
    /* 权限角色的关联 */
    @Autowired
    private CompetenceRoleMappingService competenceRoleMappingService;
    /* 按钮角色的关联 */
    @Autowired
    private ButtonRoleMappingService buttonRoleMappingService;
    @Autowired
    private CompetenceService competenceService;
    @Autowired
    private ButtonService buttonService;

    @Override
    @Transactional  //开启事务
    public void onCopied(RoleVo roleVo) {
        /* 断言roleVo不能为空 ，否则执行下一语句。 */
        Validate.notNull(roleVo, "复制功能权限时，角色信息实体不能为空！");
        /* 获取新的角色编码，并且判断新的角色编码不能为空 */
        String roleCode = roleVo.getRoleCode();
        String copyRoleCode = roleVo.getCopyRoleCode();
        Validate.notBlank(roleCode, "复制功能权限时，角色编码不能为空！");
        // Both role codes must be non-blank, otherwise Validate throws before any lookup.
        Validate.notBlank(copyRoleCode, "复制功能权限时，被复制的角色编码不能为空！");

        String tenantCode = roleVo.getTenantCode();
        /* 获取原角色绑定的权限Id,为空直接返回，非空执行下述语句 */
        List<String> competenceIdsByRoleCode = competenceRoleMappingService.findCompetenceIdsByRoleCode(copyRoleCode, tenantCode);
        // If the source role has no competence ids, or none of them resolve to entities, the
        // method returns before the button step, so buttons are not copied either.
        if (CollectionUtils.isEmpty(competenceIdsByRoleCode)) {
            return;
        }
        /* 根据权限ID获取权限实体对象集合 */
        List<CompetenceEntity> competenceEntities = competenceService.findByIds(competenceIdsByRoleCode);
        if (CollectionUtils.isEmpty(competenceEntities)) {
            return;
        }
        /* 获取权限code字符串数组,并将新权限绑定到新角色编码 */
        String[] competenceCodes = competenceEntities.stream().map(CompetenceEntity::getCode).toArray(String[]::new);
        // The competence binding takes no tenant code, unlike the button binding below.
        competenceRoleMappingService.bindRole(roleCode, competenceCodes);

        /* 读取原角色绑定的按钮Id，为空直接返回，非空执行下述语句 */
        List<String> buttonsIdsByRoleCode = buttonRoleMappingService.findButtonsIdsByRoleCode(copyRoleCode, tenantCode);
        if (CollectionUtils.isEmpty(buttonsIdsByRoleCode)) {
            return;
        }
        /* 根据按钮Id集合获取按钮实体对象 */
        List<ButtonEntity> buttonEntities = buttonService.findByIds(buttonsIdsByRoleCode);
        if (CollectionUtils.isEmpty(buttonEntities)) {
            return;
        }
        /* 获取按钮编码,并绑定新角色编码 */
        String[] buttonCodes = buttonEntities.stream().map(ButtonEntity::getCode).toArray(String[]::new);
        // Button bindings are added in the role's tenant; the debug log is reached only when both
        // copy steps ran.
        buttonRoleMappingService.bindRole(roleCode, tenantCode, buttonCodes);
        log.debug("复制功能权限完成.....");
    }

}
