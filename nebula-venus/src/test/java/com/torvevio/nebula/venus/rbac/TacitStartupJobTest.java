package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.competence.tacit.local.entity.DefaultCompetenceEntity;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultCompetenceRepository;
import com.torvevio.nebula.init.service.InitProcessEnvironmentForAppCodeTask;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Job: tacit competences and the startup steps. The program's per-tenant start task runs the init
 * processes: every MVC endpoint becomes a default competence, and each configured super-admin role
 * code becomes a deny-listed role of tenant "default".
 */
class TacitStartupJobTest extends RbacTestSupport {

  private static final String ENDPOINT = "/v1/competences/competenceRegisters/findRegisters";

  @Autowired
  private InitProcessEnvironmentForAppCodeTask initProcessEnvironmentForAppCodeTask;
  @Autowired
  private DefaultCompetenceRepository defaultCompetenceRepository;
  @Autowired
  private RoleRepository roleRepository;

  private DefaultCompetenceEntity endpointCompetence() {
    return defaultCompetenceRepository.findAll().stream()
        .filter(item -> ENDPOINT.equals(item.getResource()) && "GET".equals(item.getMethods())).findFirst().orElse(null);
  }

  @Test
  void startupRegistersEndpointsAndSuperRoles() throws InterruptedException {
    // start from a database without the endpoint's competence and without the super-admin role
    DefaultCompetenceEntity old = endpointCompetence();
    if (old != null) {
      ok(HttpMethod.POST, "/v1/competences/competences/deleteByCode?code=" + old.getCompetenceCode(), null, Object.class);
    }
    RoleEntity admin = roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN");
    if (admin != null) {
      roleRepository.delete(admin);
    }

    initProcessEnvironmentForAppCodeTask.init(TENANT);
    assertNotNull(await(() -> roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN")));
    assertTrue(roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN").getIsDeny());
    DefaultCompetenceEntity created = await(this::endpointCompetence);
    assertNotNull(created);
    // the endpoint is a competence of type default, not shown in the menu tree
    assertEquals("default", ok(HttpMethod.GET, "/v1/competences/competences/findByCompetenceCode?competenceCode=" + created.getCompetenceCode(),
        null, com.alibaba.fastjson.JSONObject.class).getString("type"));

    // a second run adds nothing
    long count = defaultCompetenceRepository.count();
    initProcessEnvironmentForAppCodeTask.init(TENANT);
    Thread.sleep(1000);
    assertEquals(count, defaultCompetenceRepository.count());
  }
}
