package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.ButtonVoService;
import com.torvevio.nebula.competence.sdk.service.CompetenceButtonMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job: manage the buttons of a competence and their binding to roles.
 */
class ButtonJobTest extends RbacTestSupport {

  @Autowired
  private ButtonVoService buttonVoService;
  @Autowired
  private CompetenceButtonMappingService competenceButtonMappingService;
  @Autowired
  private ButtonRoleMappingService buttonRoleMappingService;
  @Autowired
  private CompetenceVoService competenceVoService;
  @Autowired
  private RoleVoService roleVoService;

  @Test
  void manageButtonsOfCompetence() {
    String role = role(roleVoService).getRoleCode();
    String otherRole = role(roleVoService).getRoleCode();
    String competence = unique("M");
    competenceVoService.create(competenceJson(competence, null, 1, "", ""));
    String button = unique("B");
    buttonVoService.create(buttonJson(button, role));
    competenceButtonMappingService.bindButton(button, new String[] {competence});

    List<ButtonVo> ofCompetence = buttonVoService.findByCompetenceCode(competence);
    assertEquals(button, ofCompetence.get(0).getCode());
    // only the bound role sees the button
    assertEquals(button, buttonVoService.findByRoleCodesAndCompetenceCodes(new String[] {role}, new String[] {competence}).get(0).getCode());
    assertNull(buttonVoService.findByRoleCodesAndCompetenceCodes(new String[] {otherRole}, new String[] {competence}));

    // update rebinds the roles it carries
    JSONObject update = buttonJson(button, otherRole);
    update.put("id", ofCompetence.get(0).getId());
    update.put("name", "renamed");
    buttonVoService.update(update);
    assertEquals("renamed", buttonVoService.findByCode(button).getName());
    assertNull(buttonVoService.findByRoleCodesAndCompetenceCodes(new String[] {role}, new String[] {competence}));
    assertEquals(1, buttonVoService.findByRoleCodesAndCompetenceCodes(new String[] {otherRole}, new String[] {competence}).size());

    // a button bound to a role is not deleted
    assertThrows(IllegalArgumentException.class, () -> buttonVoService.deleteByCode(button));
    buttonRoleMappingService.unbindByRoleCodeAndButtonCodes(otherRole, TENANT, new String[] {button});
    competenceButtonMappingService.unbindButton(button, new String[] {competence});
    assertNull(buttonVoService.findByCompetenceCode(competence));
    buttonVoService.deleteByCode(button);
    assertNull(buttonVoService.findByCode(button));
    competenceVoService.deleteByCode(competence);
  }
}
