package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.init.RoleProcessEnvironmentInit;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;

/**
 * Job: manage roles - create, update, enable/disable, delete (a deny-listed role refused),
 * queries, and the role cache that a role change clears over Redis.
 */
class RoleJobTest extends RbacTestSupport {

  @Autowired
  private RoleVoService roleVoService;
  @Autowired
  private RoleService roleService;
  @Autowired
  private RoleVoCacheService roleVoCacheService;
  @Autowired
  private RoleRepository roleRepository;
  @Autowired
  private RoleProcessEnvironmentInit roleProcessEnvironmentInit;

  @Test
  void manageRoles() throws InterruptedException {
    RoleVo role = role(roleVoService);
    String code = role.getRoleCode();
    List<String> ids = Collections.singletonList(role.getId());

    RoleConditionDto conditions = new RoleConditionDto();
    conditions.setRoleCode(code);
    assertEquals(1, roleService.findByConditions(conditions, PageRequest.of(0, 10)).getTotalElements());
    assertNotNull(await(() -> roleVoCacheService.findByTenantCodeAndRoleCode(TENANT, code)));

    role.setRoleName("renamed");
    roleVoService.update(role);
    assertNotNull(await(() -> {
      RoleVo cached = roleVoCacheService.findByTenantCodeAndRoleCode(TENANT, code);
      return cached != null && "renamed".equals(cached.getRoleName()) ? cached : null;
    }));

    roleVoService.disable(ids);
    assertEquals(0, roleVoService.findByRoleCode(code).getTstatus());
    // disabling twice is refused
    assertThrows(IllegalArgumentException.class, () -> roleVoService.disable(ids));
    roleVoService.enable(ids);
    assertEquals(1, roleVoService.findByRoleCode(code).getTstatus());

    roleVoService.delete(ids);
    assertNull(roleVoService.findByRoleCode(code));
  }

  @Test
  void denyListedRoleIsNotDeleted() {
    roleProcessEnvironmentInit.initForAppCode(TENANT);
    String adminId = roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN").getId();
    assertThrows(IllegalArgumentException.class, () -> roleVoService.delete(Collections.singletonList(adminId)));
    assertNotNull(roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN"));
  }
}
