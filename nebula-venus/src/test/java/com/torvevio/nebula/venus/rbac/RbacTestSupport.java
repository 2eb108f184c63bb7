package com.torvevio.nebula.venus.rbac;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Calls to the competence and rbac beans run as the program's request threads do: in tenant
 * "default", as account "admin" holding the ADMIN role.
 */
abstract class RbacTestSupport extends VenusTestBase {

  static final String TENANT = "default";

  @BeforeEach
  void bindTenantAndUser() {
    TenantContextHolder.setTenantInfo(new SimpleTenantInfo(TENANT));
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken("admin", "n/a", AuthorityUtils.createAuthorityList("ADMIN")));
  }

  @AfterEach
  void unbindTenantAndUser() {
    SecurityContextHolder.clearContext();
    TenantContextHolder.clean();
  }

  /** A code no earlier run has used (the database outlives the runs). */
  static String unique(String prefix) {
    return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
  }

  /** A default-type competence (menu item when viewItem is 1) as the JSON the endpoints take. */
  static JSONObject competenceJson(String code, String parentCode, int viewItem, String resource, String methods) {
    JSONObject json = new JSONObject();
    json.put("type", "default");
    json.put("code", code);
    json.put("comment", "c-" + code);
    json.put("viewItem", viewItem);
    json.put("parentCode", parentCode);
    json.put("resource", resource);
    json.put("methods", methods);
    return json;
  }

  /**
   * A new role of the current tenant (the role code is upper case, as RoleServiceImpl keeps it).
   * Entities under UuidOpEntity are equal when their audit fields are, so roles made by one account
   * in one second would fold into one in the repository's sets; extend1 keeps the test roles apart.
   */
  static RoleVo role(RoleVoService roleVoService) {
    RoleVo role = new RoleVo();
    role.setRoleCode(unique("R"));
    role.setExtend1(role.getRoleCode());
    role.setRoleName("role " + role.getRoleCode());
    return roleVoService.create(role);
  }

  /** A default-type button as the JSON the endpoints take. */
  static JSONObject buttonJson(String code, String... roleCodes) {
    JSONObject json = new JSONObject();
    json.put("type", "default");
    json.put("code", code);
    json.put("name", "b-" + code);
    json.put("roleCodes", roleCodes);
    return json;
  }

  /** Waits up to 10 s for a value that a Redis message makes appear. */
  static <T> T await(Supplier<T> lookup) throws InterruptedException {
    T value = lookup.get();
    for (int i = 0; value == null && i < 50; i++) {
      Thread.sleep(200);
      value = lookup.get();
    }
    return value;
  }
}
