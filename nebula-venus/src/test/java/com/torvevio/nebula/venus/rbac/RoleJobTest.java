/*
 * Drives role management under /v1/rbac/roles over HTTP and checks the results through the HTTP
 * queries, the repository and the RoleVo cache. manageRoles takes one role through query, rename,
 * disable, enable and delete in that order, because each check reads the state the step before it
 * left. The other tests cover a rename sent under another tenant header, an unknown id, and an
 * attempt to delete the ADMIN role. They also check the roles the fixed identity reaches; tests
 * that need ADMIN first run RoleProcessEnvironmentInit for the test tenant.
 */
package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.rbac.local.init.RoleProcessEnvironmentInit;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Job: manage roles under /v1/rbac/roles - create, update, enable/disable, delete (a deny-listed
 * role refused), queries, and the role cache that a role change clears over Redis.
 */
class RoleJobTest extends RbacTestSupport {

  private static final String ROLES = "/v1/rbac/roles";

  /**
   * Read directly so the test can see when the cache has reloaded a renamed role.
   */
  @Autowired
  private RoleVoCacheService roleVoCacheService;
  /**
   * Used to read stored rows without HTTP, for the tenant code check and the ADMIN lookups.
   */
  @Autowired
  private RoleRepository roleRepository;
  /**
   * Run before the ADMIN tests so that role exists for TENANT.
   */
  @Autowired
  private RoleProcessEnvironmentInit roleProcessEnvironmentInit;

  /**
   * Reads a role by code through the findByRoleCode endpoint; after the delete it yields null,
   * which the last assertion of manageRoles relies on.
   */
  private JSONObject fromDatabase(String code) {
    return ok(HttpMethod.GET, ROLES + "/findByRoleCode?roleCode=" + code, null, JSONObject.class);
  }

  @Test
  void manageRoles() throws InterruptedException {
    JSONObject role = role();
    String code = role.getString("roleCode");
    // disable, enable and delete take a list of ids; here the list holds the one role's id.
    Object ids = Collections.singletonList(role.getString("id"));

    assertEquals(code, ok(HttpMethod.GET, ROLES + "/findByConditions?roleCode=" + code, null, JSONObject.class)
        .getJSONArray("content").getJSONObject(0).getString("roleCode"));
    // the cached tree answers findByRoleCodes
    assertEquals(code, ok(HttpMethod.GET, ROLES + "/findByRoleCodes?roleCodes=" + code, null, JSONArray.class)
        .getJSONObject(0).getString("roleCode"));

    role.put("roleName", "renamed");
    ok(HttpMethod.PATCH, ROLES, role, JSONObject.class);
    assertEquals("renamed", fromDatabase(code).getString("roleName"));
    // the change is announced over Redis and the cache reloads the role
    assertNotNull(await(() -> {
      // Null is returned until the cached entry carries the new name, so the assertNotNull passes
      // only once the reload has been seen.
      RoleVo cached = roleVoCacheService.findByTenantCodeAndRoleCode(TENANT, code);
      return cached != null && "renamed".equals(cached.getRoleName()) ? cached : null;
    }));

    ok(HttpMethod.PATCH, ROLES + "/disable", ids, Object.class);
    // tstatus 0 marks a disabled role and 1 an enabled one.
    assertEquals(0, fromDatabase(code).getIntValue("tstatus"));
    // a disabled role is not disabled again
    refused(HttpMethod.PATCH, ROLES + "/disable", ids);
    ok(HttpMethod.PATCH, ROLES + "/enable", ids, Object.class);
    assertEquals(1, fromDatabase(code).getIntValue("tstatus"));

    ok(HttpMethod.DELETE, ROLES, ids, Object.class);
    assertNull(fromDatabase(code));
  }

  @Test
  void roleIsNotUpdatedFromAnotherTenant() {
    JSONObject role = role();
    role.put("roleName", "renamed");
    HttpHeaders headers = new HttpHeaders();
    // The tenant header is the Base64 of a tenant code; other is not TENANT, so the role belongs
    // to a different tenant than the request.
    headers.set("tenant", Base64.getEncoder().encodeToString("other".getBytes(StandardCharsets.UTF_8)));
    // call is used instead of ok because the expected answer is the error code E501, read from
    // responseCode.
    assertEquals("E501", call(HttpMethod.PATCH, ROLES, role, headers).getString("responseCode"));
    // The stored role still carries TENANT, so the refused update changed nothing.
    assertEquals(TENANT, roleRepository.findById(role.getString("id")).get().getTenantCode());
  }

  @Test
  void unknownRoleIdFindsNothing() {
    // A random id gives null data rather than an error.
    assertNull(ok(HttpMethod.GET, ROLES + "/findById?id=" + unique("X"), null, JSONObject.class));
  }

  @Test
  void denyListedRoleIsNotDeleted() {
    roleProcessEnvironmentInit.initForAppCode(TENANT);
    String adminId = roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN").getId();
    refused(HttpMethod.DELETE, ROLES, Collections.singletonList(adminId));
    assertNotNull(roleRepository.findByTenantCodeAndRoleCode(TENANT, "ADMIN"));
  }

  @Test
  void rolesOfTheFixedIdentity() {
    roleProcessEnvironmentInit.initForAppCode(TENANT);
    // Both endpoints resolve to the account admin, which the init has given the ADMIN role.
    for (String url : new String[] {ROLES + "/findByCurrentUser", ROLES + "/findByAccount?account=admin"}) {
      JSONArray roles = ok(HttpMethod.GET, url, null, JSONArray.class);
      assertTrue(roles.stream().anyMatch(item -> "ADMIN".equals(((JSONObject) item).getString("roleCode"))), url);
    }
    // An account that has never been created gets an empty array, not an error.
    assertTrue(ok(HttpMethod.GET, ROLES + "/findByAccount?account=" + unique("U"), null, JSONArray.class).isEmpty());
  }
}
