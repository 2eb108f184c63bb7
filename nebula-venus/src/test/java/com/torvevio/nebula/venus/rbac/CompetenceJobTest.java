/*
 * Checks the management of competences over HTTP in tenant "default": tree building, updates,
 * status changes that pass from a root to its children, and rules for deletion and creation. It
 * also checks the cache, which picks up new competences only after a refresh notify, so the tests
 * poll with await. The last two tests send a fresh Base64 tenant header, so they hit a tenant
 * whose cache has not been loaded. Every code comes from unique because the database outlives the
 * runs, and most tests delete what they create, children before parents.
 */
package com.torvevio.nebula.venus.rbac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Job: manage competences (menus and their resources) under /v1/competences/competences - create,
 * update, enable/disable, delete, tree and condition queries; the cache answers
 * findCacheByCompetenceCode and is refreshed over Redis when a change is announced.
 */
class CompetenceJobTest extends RbacTestSupport {

  /**
   * Base path of the competence endpoints.
   */
  private static final String BASE = "/v1/competences/competences";

  @Autowired
  private CompetenceCacheService competenceCacheService;

  /**
   * Returns null data when no competence has the code, which the delete checks rely on.
   */
  private JSONObject findByCode(String code) {
    return ok(HttpMethod.GET, BASE + "/findByCompetenceCode?competenceCode=" + code, null, JSONObject.class);
  }

  @Test
  void manageCompetenceTree() {
    // A root menu and a child that points to it through parentCode.
    String root = unique("M");
    String child = unique("C");
    ok(HttpMethod.POST, BASE, competenceJson(root, null, 1, "", ""), JSONObject.class);
    // bound to two roles, the child is still one competence of the condition query
    JSONObject childJson = competenceJson(child, root, 1, "/r/" + child, "GET");
    // Two new roles are bound to the child; the condition query with size=1 must still report
    // totalElements 1, not one row per role.
    childJson.put("roleCodes", new String[] {role().getString("roleCode"), role().getString("roleCode")});
    JSONObject created = ok(HttpMethod.POST, BASE, childJson, JSONObject.class);
    assertEquals(1, ok(HttpMethod.GET, BASE + "/findByConditions?viewItem=true&size=1&codeOrComment=" + child, null, JSONObject.class)
        .getIntValue("totalElements"));

    JSONObject update = competenceJson(child, root, 1, "/r/" + child, "GET");
    // The id of the created child turns the PATCH into an update of it.
    update.put("id", created.getString("id"));
    update.put("comment", "renamed-" + child);
    ok(HttpMethod.PATCH, BASE, update, JSONObject.class);

    // tree: the child hangs under its root
    JSONArray roots = ok(HttpMethod.GET, BASE + "/findByRoleCodesAndStatus?viewItem=true&roleCodes=ADMIN&status=1", null, JSONArray.class);
    // Among ADMIN's enabled menus, the root is picked out by its code, and its first child should
    // carry the updated comment.
    JSONObject rootVo = roots.stream().map(JSONObject.class::cast).filter(item -> root.equals(item.getString("code"))).findFirst().orElse(null);
    assertEquals("renamed-" + child, rootVo.getJSONArray("children").getJSONObject(0).getString("comment"));

    // condition query
    JSONObject page = ok(HttpMethod.GET, BASE + "/findByConditions?viewItem=true&codeOrComment=renamed-" + child, null, JSONObject.class);
    assertEquals(child, page.getJSONArray("content").getJSONObject(0).getString("code"));

    // disabling the root disables the child
    ok(HttpMethod.POST, BASE + "/updateStatus?code=" + root + "&flag=false", null, Object.class);
    // Disabling the root sets the child's tstatus to 0; enabling it again sets it back to 1.
    assertEquals(0, findByCode(child).getIntValue("tstatus"));
    ok(HttpMethod.POST, BASE + "/updateStatus?code=" + root + "&flag=true", null, Object.class);
    assertEquals(1, findByCode(child).getIntValue("tstatus"));

    // a competence with children is not deleted
    refused(HttpMethod.POST, BASE + "/deleteByCode?code=" + root, null);
    // The child is deleted before the root, since a competence with children is refused.
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + child, null, Object.class);
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + root, null, Object.class);
    assertNull(findByCode(root));
  }

  @Test
  void updateWithoutParentMakesTheCompetenceARoot() {
    String root = unique("M");
    String child = unique("C");
    ok(HttpMethod.POST, BASE, competenceJson(root, null, 1, "", ""), JSONObject.class);
    JSONObject update = competenceJson(child, null, 1, "", "");
    // The child is first created under the root. The update then carries no parentCode, and the
    // check expects the child to lose its parent.
    update.put("id", ok(HttpMethod.POST, BASE, competenceJson(child, root, 1, "", ""), JSONObject.class).getString("id"));
    ok(HttpMethod.PATCH, BASE, update, JSONObject.class);
    assertNull(findByCode(child).getString("parentCode"));
  }

  @Test
  void createRefusesUsedCodeAndUnknownParent() {
    String code = unique("D");
    // A used code is refused, and so is a parentCode that matches no competence.
    ok(HttpMethod.POST, BASE, competenceJson(code, null, 1, "", ""), JSONObject.class);
    refused(HttpMethod.POST, BASE, competenceJson(code, null, 1, "", ""));
    refused(HttpMethod.POST, BASE, competenceJson(unique("D"), unique("NONE"), 1, "", ""));
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + code, null, Object.class);
  }

  @Test
  void cacheAnswersByCodeAndIsRefreshedOnNotify() throws InterruptedException {
    String first = unique("A");
    ok(HttpMethod.POST, BASE, competenceJson(first, null, 1, "", ""), JSONObject.class);
    // The notify loads the first competence into the cache, and await polls for up to 10 s until
    // it appears.
    ok(HttpMethod.POST, BASE + "/cache/notifyCacheRefresh", null, Object.class);
    assertNotNull(await(() -> competenceCacheService.findCacheByCompetenceCode(first)));

    // a competence created after the load is not in the cache until the refresh message arrives
    String second = unique("B");
    JSONObject secondJson = competenceJson(second, first, 1, "/r/" + second, "GET");
    // a resource is found for competences bound to a role
    String role = role().getString("roleCode");
    secondJson.put("roleCodes", new String[] {role});
    ok(HttpMethod.POST, BASE, secondJson, JSONObject.class);
    // Read straight after the create, before any notify, the new competence is not in the cache
    // yet.
    assertNull(competenceCacheService.findCacheByCompetenceCode(second));
    ok(HttpMethod.POST, BASE + "/cache/notifyCacheRefresh", null, Object.class);
    assertNotNull(await(() -> competenceCacheService.findCacheByCompetenceCode(second)));
    JSONObject cached = ok(HttpMethod.GET, BASE + "/findCacheByCompetenceCode?competenceCode=" + second, null, JSONObject.class);
    // The comment is "c-" plus the code, as set by competenceJson. parentCodeAllComment begins
    // with the parent's comment.
    assertEquals("c-" + second, cached.getString("comment"));
    assertTrue(cached.getString("parentCodeAllComment").startsWith("c-" + first));
    // a child menu is found once by its resource
    JSONArray byResource = ok(HttpMethod.GET, BASE + "/cache/findByUrlResource?resources=/r/" + second, null, JSONArray.class);
    // Looking up by the child's resource gives exactly one entry, the child itself.
    assertEquals(1, byResource.size());
    assertEquals(second, byResource.getJSONObject(0).getString("code"));
    // The role binding is removed before the two deletes, which run child first and then parent.
    ok(HttpMethod.PATCH, "/v1/competences/competenceRoleMapping/unbindByRoleCodeAndCompetenceCodes?roleCode=" + role
        + "&competenceCodes=" + second, null, Object.class);

    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + second, null, Object.class);
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + first, null, Object.class);
  }

  @Test
  void firstCacheReadOfATenantWithoutStatus() {
    // a tenant whose cache is not loaded yet: the tree is loaded for enabled competences
    HttpHeaders headers = new HttpHeaders();
    // A fresh code, Base64-encoded in the tenant header, names a tenant with no cache loaded yet.
    // call is used instead of ok because only call takes headers.
    headers.set("tenant", Base64.getEncoder().encodeToString(unique("T").getBytes(StandardCharsets.UTF_8)));
    JSONObject answer = call(HttpMethod.GET, BASE + "/cache/findByViewItemAndCurrentUser?viewItem=true", null, headers);
    assertEquals("E0", answer.getString("responseCode"), () -> answer.toJSONString());
  }

  @Test
  void aFirstCacheReadForDisabledCompetencesLeavesTheEnabledOnesInTheCache() {
    String enabled = unique("E");
    String disabled = unique("D");
    ok(HttpMethod.POST, BASE, competenceJson(enabled, null, 1, "", ""), JSONObject.class);
    ok(HttpMethod.POST, BASE, competenceJson(disabled, null, 1, "", ""), JSONObject.class);
    ok(HttpMethod.POST, BASE + "/updateStatus?code=" + disabled + "&flag=false", null, Object.class);
    // a tenant whose cache is not loaded yet is asked for disabled competences first
    HttpHeaders headers = new HttpHeaders();
    headers.set("tenant", Base64.getEncoder().encodeToString(unique("T").getBytes(StandardCharsets.UTF_8)));
    // The disabled competences are asked for first. The next read for enabled ones in the same
    // tenant must still include the enabled competence.
    call(HttpMethod.GET, BASE + "/cache/findByRoleCodesAndStatus?viewItem=true&roleCodes=ADMIN&status=0", null, headers);
    JSONObject answer = call(HttpMethod.GET, BASE + "/cache/findByRoleCodesAndStatus?viewItem=true&roleCodes=ADMIN&status=1", null, headers);
    assertTrue(answer.getJSONArray("data").toJavaList(JSONObject.class).stream().anyMatch(item -> enabled.equals(item.getString("code"))),
        answer::toJSONString);
    // The deletes go without the header, in tenant "default", where both competences were created.
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + enabled, null, Object.class);
    ok(HttpMethod.POST, BASE + "/deleteByCode?code=" + disabled, null, Object.class);
  }
}
