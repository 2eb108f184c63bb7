/*
 * Checks the lifecycle of a button over HTTP: create it with a role, bind it to a menu competence,
 * look it up, rebind it and update it to another role. It then shows that deletion is refused
 * while a role binding remains, and goes through after both bindings are removed. visibleTo reads
 * the buttons that one role sees under one competence.
 */
package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Job: manage the buttons of a competence (/v1/competences/buttons) and their binding to roles.
 */
class ButtonJobTest extends RbacTestSupport {

  /**
   * Base path of the button endpoints.
   */
  private static final String BUTTONS = "/v1/competences/buttons";

  /**
   * Gives null when the role sees no button under the competence; the checks below rely on that.
   */
  private JSONArray visibleTo(String roleCode, String competence) {
    return ok(HttpMethod.GET, BUTTONS + "/findByRoleCodesAndCompetenceCodes?roleCodes=" + roleCode + "&competenceCodes=" + competence, null, JSONArray.class);
  }

  @Test
  void manageButtonsOfCompetence() {
    String role = role().getString("roleCode");
    String otherRole = role().getString("roleCode");
    String competence = unique("M");
    // A menu competence (viewItem 1) with an empty resource and methods, used only as the buttons'
    // parent.
    ok(HttpMethod.POST, "/v1/competences/competences", competenceJson(competence, null, 1, "", ""), JSONObject.class);
    String button = unique("B");
    // The created button's id is kept because the later update needs it.
    JSONObject created = ok(HttpMethod.POST, BUTTONS, buttonJson(button, role), JSONObject.class);
    ok(HttpMethod.PATCH, "/v1/competences/competenceButtonMapping/bindByButtonCodeAndCompetenceCodes?buttonCode=" + button
        + "&competenceCodes=" + competence, null, Object.class);

    assertEquals(button, ok(HttpMethod.GET, BUTTONS + "/findByCompetenceCode?competenceCode=" + competence, null, JSONArray.class).getJSONObject(0).getString("code"));
    // the competence's buttons bound anew from its side
    ok(HttpMethod.PATCH, "/v1/competences/competenceButtonMapping/reBindByButtonCodesAndCompetenceCode?buttonCodes=" + button
        + "&competenceCode=" + competence, null, Object.class);
    // Rebinding from the competence's side leaves one button, not a duplicate.
    assertEquals(1, ok(HttpMethod.GET, BUTTONS + "/findByCompetenceCode?competenceCode=" + competence, null, JSONArray.class).size());
    // only the bound role sees the button
    assertEquals(button, visibleTo(role, competence).getJSONObject(0).getString("code"));
    // The other role has no button here, so the query gives null data.
    assertNull(visibleTo(otherRole, competence));

    // an update carries the roles the button is bound to from now on
    JSONObject update = buttonJson(button, otherRole);
    // The id marks this as an update of the existing button; its roles now become just otherRole.
    update.put("id", created.getString("id"));
    update.put("name", "renamed-" + button);
    ok(HttpMethod.PATCH, BUTTONS, update, JSONObject.class);
    assertEquals("renamed-" + button, ok(HttpMethod.GET, BUTTONS + "/findByConditions?name=renamed-" + button, null, JSONObject.class)
        .getJSONArray("content").getJSONObject(0).getString("name"));
    // After the update only otherRole sees the button.
    assertNull(visibleTo(role, competence));
    assertEquals(1, visibleTo(otherRole, competence).size());

    // a button bound to a role is not deleted
    refused(HttpMethod.DELETE, BUTTONS + "/deleteByCode?code=" + button, null);
    // Both bindings are removed, the role first and then the competence, before the delete is
    // expected to pass.
    ok(HttpMethod.PATCH, "/v1/competences/buttonRoleMapping/unbindByRoleCodeAndButtonIds?roleCode=" + otherRole + "&buttonCodes=" + button, null, Object.class);
    ok(HttpMethod.PATCH, "/v1/competences/competenceButtonMapping/unbindByButtonCodeAndCompetenceCodes?buttonCode=" + button
        + "&competenceCodes=" + competence, null, Object.class);
    assertNull(ok(HttpMethod.GET, BUTTONS + "/findByCompetenceCode?competenceCode=" + competence, null, JSONArray.class));
    ok(HttpMethod.DELETE, BUTTONS + "/deleteByCode?code=" + button, null, Object.class);
    // Once deleted, the code is no longer found and the data is null.
    assertNull(ok(HttpMethod.GET, BUTTONS + "/findByCode?code=" + button, null, JSONObject.class));
  }
}
