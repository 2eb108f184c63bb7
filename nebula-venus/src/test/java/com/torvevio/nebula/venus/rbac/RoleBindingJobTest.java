/*
 * Exercises the competence-to-role binding endpoints and the role copy endpoint over HTTP, using
 * the request helpers of RbacTestSupport. The first test builds a fresh role, competence and
 * button, links the button to the competence and binds both to the role. It then copies the role,
 * checks that the copy sees the same competence and button, and unbinds the competence from the
 * source role. The second test creates a role whose functionMaps name a competence and checks that
 * the binding is still there after an update that names it again.
 */
package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Job: bind and unbind competences to roles (/v1/competences/competenceRoleMapping); copy a role's
 * competences and buttons to another role (/v1/rbac/roles/copy).
 */
class RoleBindingJobTest extends RbacTestSupport {

  /**
   * Base path of the competence-role mapping endpoints; bindRole and
   * unbindByRoleCodeAndCompetenceCodes are appended to it.
   */
  private static final String MAPPING = "/v1/competences/competenceRoleMapping";

  /**
   * Lists the competences bound to one role; callers read element 0, so they rely on a role made
   * here holding only the competence they bound, and on an empty array once it is unbound.
   */
  private JSONArray menusOf(String roleCode) {
    return ok(HttpMethod.GET, "/v1/competences/competences/findByRoleCodesAndStatus?viewItem=true&roleCodes=" + roleCode, null, JSONArray.class);
  }

  @Test
  void bindUnbindAndCopyToAnotherRole() {
    String role = role().getString("roleCode");
    String competence = unique("M");
    // The competence must exist before the button link and the role binding that name it by code.
    ok(HttpMethod.POST, "/v1/competences/competences", competenceJson(competence, null, 1, "", ""), JSONObject.class);
    String button = unique("B");
    ok(HttpMethod.POST, "/v1/competences/buttons", buttonJson(button), JSONObject.class);
    // Linking the button to this competence gives the final button query, which filters by this
    // competence code, a link to find.
    ok(HttpMethod.PATCH, "/v1/competences/competenceButtonMapping/bindByButtonCodeAndCompetenceCodes?buttonCode=" + button
        + "&competenceCodes=" + competence, null, Object.class);

    // Competences and buttons are bound to the role by separate endpoints; both are bound so the
    // copy has both to carry over.
    ok(HttpMethod.PATCH, MAPPING + "/bindRole?roleCode=" + role + "&competenceCodes=" + competence, null, Object.class);
    ok(HttpMethod.PATCH, "/v1/competences/buttonRoleMapping/bindRole?roleCode=" + role + "&buttonCodes=" + button, null, Object.class);
    assertEquals(competence, menusOf(role).getJSONObject(0).getString("code"));

    // the copy gets a generated code and the source role's competences and buttons
    JSONObject copy = new JSONObject();
    // The name is made unique because the copy is found again by this name below.
    copy.put("roleName", unique("copy "));
    // Only the source role code and a name are sent; no roleCode is given, so the server generates
    // one.
    copy.put("copyRoleCode", role);
    ok(HttpMethod.POST, "/v1/rbac/roles/copy", copy, Object.class);
    // The copy endpoint's response is not used; the new role is read back from the first element
    // of the paged content of a name search.
    String copyCode = ok(HttpMethod.GET, "/v1/rbac/roles/findByConditions?roleName=" + copy.getString("roleName"), null, JSONObject.class)
        .getJSONArray("content").getJSONObject(0).getString("roleCode");
    assertTrue(copyCode.startsWith("JS"));
    assertEquals(competence, menusOf(copyCode).getJSONObject(0).getString("code"));
    assertEquals(button, ok(HttpMethod.GET, "/v1/competences/buttons/findByRoleCodesAndCompetenceCodes?roleCodes=" + copyCode
        + "&competenceCodes=" + competence, null, JSONArray.class).getJSONObject(0).getString("code"));

    // Only the source role is unbound; the empty menu list after it shows the unbind took effect.
    ok(HttpMethod.PATCH, MAPPING + "/unbindByRoleCodeAndCompetenceCodes?roleCode=" + role + "&competenceCodes=" + competence, null, Object.class);
    assertTrue(menusOf(role).isEmpty());
    // binding to a role the tenant does not have is refused
    refused(HttpMethod.PATCH, MAPPING + "/bindRole?roleCode=" + unique("NONE") + "&competenceCodes=" + competence, null);
  }

  @Test
  void roleUpdateKeepsTheCompetencesItNames() {
    String competence = unique("M");
    ok(HttpMethod.POST, "/v1/competences/competences", competenceJson(competence, null, 1, "", ""), JSONObject.class);
    JSONObject role = new JSONObject();
    role.put("roleCode", unique("R"));
    role.put("roleName", "role " + role.getString("roleCode"));
    // functionMaps maps the key competence to a set of competence codes, which the create call
    // binds to the new role.
    role.put("functionMaps", Collections.singletonMap("competence", Collections.singleton(competence)));
    // The role is replaced by the created role from the response, so the later PATCH sends back
    // the id and fields the server returned.
    role = ok(HttpMethod.POST, "/v1/rbac/roles", role, JSONObject.class);
    assertEquals(competence, menusOf(role.getString("roleCode")).getJSONObject(0).getString("code"));

    role.put("roleName", "renamed");
    // functionMaps is set again before the update, and the check after the PATCH shows the
    // competence is still bound.
    role.put("functionMaps", Collections.singletonMap("competence", Collections.singleton(competence)));
    ok(HttpMethod.PATCH, "/v1/rbac/roles", role, JSONObject.class);
    assertEquals(competence, menusOf(role.getString("roleCode")).getJSONObject(0).getString("code"));
  }
}
