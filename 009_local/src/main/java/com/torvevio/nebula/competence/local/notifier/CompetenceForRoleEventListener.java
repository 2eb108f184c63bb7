/*
 * Keeps competence-to-role bindings in step with role events, reading codes from the "competence"
 * key of each role's function map. onCreate binds the listed codes to each new role. onUpdate
 * rebinds them under the current context tenant, with an empty set when none are given, and only
 * if rebinding is enabled in CompetenceCustomProperties. onDelete refuses any role that
 * competenceVoService still links to a competence. All handlers share findVoListByEventDto, which
 * merges the event's single role and role list.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.rbac.sdk.dto.RoleEventDto;
import com.torvevio.nebula.rbac.sdk.event.RoleEventListener;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 在角色信息中添加和修改权限信息的逻辑处理器
 *
 */
@Component
public class CompetenceForRoleEventListener implements RoleEventListener {
  /**
   * Key in RoleVo.getFunctionMaps() whose value holds the competence codes to bind.
   */
  private static final String COMPETENCE_NAME = "competence";

  @Autowired
  private CompetenceRoleMappingService competenceRoleMappingService;
  @Autowired
  private CompetenceVoService competenceVoService;
  @Autowired
  private CompetenceCustomProperties competenceCustomProperties;

  @Override
  public void onCreate(RoleEventDto eventDto) {
    // 获取到当前新添加的角色信息
    List<RoleVo> vos = findVoListByEventDto(eventDto);
    if (CollectionUtils.isEmpty(vos)) {
      return;
    }

    // 如果角色信息在添加时携带了权限信息，则需要维护这些权限信息与新添加的角色信息之间的绑定关系
    // 对于每一个正在添加的角色信息而言，如果没有任何的权限信息与之对应，则跳过忽略
    vos.forEach(role -> {
      Map<String, Set<String>> functionMaps = role.getFunctionMaps();
      if (CollectionUtils.isEmpty(functionMaps)) {
        // Roles without a function map or competence codes are skipped with no binding call.
        return;
      }

      // 获取所有的自动绑定权限信息
      Set<String> competenceCodes = functionMaps.get(COMPETENCE_NAME);
      if (CollectionUtils.isEmpty(competenceCodes)) {
        return;
      }

      String roleCode = role.getRoleCode();
      // 进行权限与角色之间的绑定关系的处理
      competenceRoleMappingService.bindRole(roleCode, competenceCodes.toArray(new String[0]));
    });
  }

  @Override
  public void onUpdate(RoleEventDto eventDto) {
    // 获取到当前修改的角色信息
    List<RoleVo> vos = findVoListByEventDto(eventDto);
    if (CollectionUtils.isEmpty(vos)) {
      return;
    }

    // 如果需要重新绑定，判断当前系统是否需要在每次角色更新的时候，重新绑定权限
    // 如果当前设置为false，则表示不需要重新绑定，则这里的方法可以直接返回
    if (!competenceCustomProperties.getReBindOnRoleUpdate()) {
      return;
    }

    // 角色信息修改时，按照携带的权限信息重新绑定权限与角色之间的关系
    // 如果没有携带任何权限信息，则使用空集合进行重新绑定
    vos.forEach(role -> {
      Map<String, Set<String>> functionMaps = role.getFunctionMaps();

      // 获取所有的自动绑定权限信息
      Set<String> competenceCodes = functionMaps == null ? null : functionMaps.get(COMPETENCE_NAME);
      if (CollectionUtils.isEmpty(competenceCodes)) {
        competenceCodes = Sets.newHashSet();
      }

      // 这里的租户代码使用当前上下文中的租户代码
      String roleCode = role.getRoleCode();
      // The tenant comes from the current context rather than from the role being updated.
      String tenantCode = TenantUtils.getTenantCode();
      // 进行权限与角色之间的绑定关系的处理
      competenceRoleMappingService.reBindRole(roleCode, tenantCode, competenceCodes.toArray(new String[0]));
    });
  }

  @Override
  public void onDelete(RoleEventDto eventDto) {
    // 获取到当前删除的角色信息
    List<RoleVo> vos = findVoListByEventDto(eventDto);
    if (CollectionUtils.isEmpty(vos)) {
      return;
    }

    // 对于每一个预删除的角色信息，校验其是否仍绑定了功能信息
    vos.forEach(role -> {
      // 定义当前租户代码
      String tenantCode = role.getTenantCode();
      // The role is checked through competence lookup by tenant and role code, not through a count
      // of mapping rows as with buttons.
      Set<CompetenceVo> competences = competenceVoService.findByRoleCodes(tenantCode, new String[]{role.getRoleCode()});
      // A non-empty result throws IllegalArgumentException, stopping the loop at the first role
      // that still holds competences.
      Validate.isTrue(CollectionUtils.isEmpty(competences), "进行角色删除时，发现当前角色已经绑定了功能信息，不允许进行删除!!");
    });
  }

  /**
   * 根据RoleEventDTO信息，提取出所有正在处理角色信息内容
   *
   * @param userEventDto RoleEventDTO信息
   * @return 角色信息集合
   */
  private List<RoleVo> findVoListByEventDto(RoleEventDto userEventDto) {
    List<RoleVo> ruleVos = Lists.newArrayList();
    if (Objects.isNull(userEventDto)) {
      return ruleVos;
    }
    // A role given both as the single item and inside the list is added twice and handled twice.
    if (Objects.nonNull(userEventDto.getNewest())) {
      // 系统支持对于单个对象和集合对象的处理
      // 此处是将单个数据对象加入到一个集合中，从而将单个对象数据的处理和批量数据的处理合并到一起
      ruleVos.add(userEventDto.getNewest());
    }
    // 此处是将批量数据集合加入到同一个集合中
    if (!CollectionUtils.isEmpty(userEventDto.getNewestList())) {
      ruleVos.addAll(userEventDto.getNewestList());
    }
    return ruleVos;
  }
}
