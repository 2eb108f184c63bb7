package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.competence.tacit.local.init.FrameworkEndpointInitProcess;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultCompetenceRepository;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.init.RoleProcessEnvironmentInit;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job: tacit competences and the startup steps - every MVC endpoint becomes a default competence,
 * and each configured super-admin role code becomes a role of tenant "default".
 */
class TacitStartupJobTest extends RbacTestSupport {

  @Autowired
  private FrameworkEndpointInitProcess frameworkEndpointInitProcess;
  @Autowired
  private RoleProcessEnvironmentInit roleProcessEnvironmentInit;
  @Autowired
  private DefaultCompetenceRepository defaultCompetenceRepository;
  @Autowired
  private RoleRepository roleRepository;

  @Test
  void startupRegistersEndpointsAndSuperRoles() {
    frameworkEndpointInitProcess.initForAppCode(TENANT);
    assertTrue(defaultCompetenceRepository.findAll().stream().anyMatch(item ->
        "/v1/competences/competences/findByCompetenceCode".equals(item.getResource()) && "GET".equals(item.getMethods())));
    // a second run adds nothing
    long count = defaultCompetenceRepository.count();
    frameworkEndpointInitProcess.initForAppCode(TENANT);
    assertEquals(count, defaultCompetenceRepository.count());

    roleProcessEnvironmentInit.initForAppCode(TENANT);
    RoleEntity admin = roleRepository.findByTenantCodeAndRoleCode("default", "ADMIN");
    assertTrue(admin.getIsDeny());
  }
}
