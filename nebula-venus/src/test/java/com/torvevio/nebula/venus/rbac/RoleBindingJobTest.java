package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.ButtonVoService;
import com.torvevio.nebula.competence.sdk.service.CompetenceButtonMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job: bind and unbind competences to roles; copy a role's competences and buttons to another
 * role.
 */
class RoleBindingJobTest extends RbacTestSupport {

  @Autowired
  private CompetenceRoleMappingService competenceRoleMappingService;
  @Autowired
  private ButtonRoleMappingService buttonRoleMappingService;
  @Autowired
  private CompetenceButtonMappingService competenceButtonMappingService;
  @Autowired
  private CompetenceVoService competenceVoService;
  @Autowired
  private ButtonVoService buttonVoService;
  @Autowired
  private RoleVoService roleVoService;

  @Test
  void bindUnbindAndCopyToAnotherRole() {
    String role = role(roleVoService).getRoleCode();
    String competenceCode = unique("M");
    CompetenceVo competence = competenceVoService.create(competenceJson(competenceCode, null, 1, "", ""));
    String button = unique("B");
    String buttonId = buttonVoService.create(buttonJson(button)).getId();
    competenceButtonMappingService.bindButton(button, new String[] {competenceCode});

    competenceRoleMappingService.bindRole(role, new String[] {competenceCode});
    buttonRoleMappingService.bindRole(role, TENANT, new String[] {button});
    assertEquals(Collections.singletonList(competence.getId()), competenceRoleMappingService.findCompetenceIdsByRoleCode(role, TENANT));

    // the copy gets a generated code and the source role's competences and buttons
    RoleVo copy = new RoleVo();
    copy.setRoleName("copy of " + role);
    copy.setCopyRoleCode(role);
    roleVoService.copy(copy);
    assertTrue(copy.getRoleCode().startsWith("JS"));
    assertEquals(Collections.singletonList(competence.getId()), competenceRoleMappingService.findCompetenceIdsByRoleCode(copy.getRoleCode(), TENANT));
    assertEquals(Collections.singletonList(buttonId), buttonRoleMappingService.findButtonsIdsByRoleCode(copy.getRoleCode(), TENANT));

    competenceRoleMappingService.unbindByRoleCodeAndCompetenceCodes(role, TENANT, new String[] {competenceCode});
    assertTrue(competenceRoleMappingService.findCompetenceIdsByRoleCode(role, TENANT).isEmpty());
    // reBindRole replaces the role's competences as a whole
    competenceRoleMappingService.reBindRole(copy.getRoleCode(), TENANT, new String[0]);
    assertTrue(competenceRoleMappingService.findCompetenceIdsByRoleCode(copy.getRoleCode(), TENANT).isEmpty());
  }
}
