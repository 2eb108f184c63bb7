/*
 * Creates a role through the servlet program's endpoint, then reads it back through RoleVoService
 * by code, by id, by a list of codes and by a list of ids, and checks how unknown codes are
 * answered.
 */
package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job: the role client (RoleVoFeign behind RoleVoService) looks roles up in the servlet program by
 * code and by id.
 */
class RoleClientTest extends ClientsTestBase {

  @Test
  void rolesComeFromTheServletProgram() {
    String code = unique("R");
    JSONObject role = new JSONObject();
    role.put("roleCode", code);
    role.put("roleName", "role " + code);
    role.put("extend1", code);
    String id = post("/v1/rbac/roles", role).getJSONObject("data").getString("id");

    RoleVoService roles = bean(RoleVoService.class);
    assertEquals("role " + code, roles.findByRoleCode(code).getRoleName());
    assertEquals(code, roles.findById(id).getRoleCode());
    // One known code and one fresh unknown code: the unknown one is dropped, so the list holds
    // only the created role.
    List<RoleVo> byCodes = roles.findByRoleCodes(Arrays.asList(code, unique("X")));
    assertEquals(1, byCodes.size());
    assertEquals(id, byCodes.get(0).getId());
    assertEquals(code, roles.findByIds(Collections.singletonList(id)).get(0).getRoleCode());
    // A code the program does not know yields null, not an exception.
    assertNull(roles.findByRoleCode(unique("X")));
  }
}
