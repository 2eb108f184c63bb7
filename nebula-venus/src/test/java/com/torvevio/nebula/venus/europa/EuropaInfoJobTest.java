/*
 * Runs the life of one europa info record through REST: create, read by code and by conditions,
 * execute its view, disable and enable, update, reject a duplicate, delete, and reject a record
 * with no sub system. A second test checks that requests sent as another tenant can neither
 * disable nor delete a record. Both tests send requests through call and ok, and both remove a
 * leftover record with their code before creating one.
 */
package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.VenusTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Europa info (/v1/europa/europaInfos): the record that joins a data view (here one over the
 * program's own database) to its display template, and its queries.
 */
class EuropaInfoJobTest extends VenusTestBase {

  /**
   * Code for the lifecycle test; the tenant test appends _own so the two tests never touch the
   * same record.
   */
  private static final String CODE = "eur_info_view";

  /**
   * Parses the body whatever the HTTP status, so failures are read from success or responseCode.
   */
  private JSONObject call(HttpMethod method, String url, Object body) {
    return JSON.parseObject(restTemplate.exchange(url, method, new HttpEntity<>(body), String.class).getBody());
  }

  /**
   * Requires responseCode E0, reports errorMsg otherwise, and returns the parsed body.
   */
  private JSONObject ok(HttpMethod method, String url, Object body) {
    JSONObject result = call(method, url, body);
    assertEquals("E0", result.getString("responseCode"), result.getString("errorMsg"));
    return result;
  }

  /**
   * A null subSystem is written as the JSON literal null, so the key is present with no value. The
   * view names no data source and reads engine_europa_info, filtered by code, so executing it
   * returns the stored record of this view itself.
   */
  private JSONObject europaInfo(String subSystem) {
    return JSON.parseObject("{'code':'" + CODE + "','name':'视图信息','subSystem':" + (subSystem == null ? "null" : "'" + subSystem + "'") + ","
        + "'sourceType':'database','fileName':'views.ftl','relativeLocal':'/europa','view':{'souceType':'enclosure_database','name':'视图信息',"
        + "'sourceSql':'select e.code, e.name, e.file_name from engine_europa_info e',"
        + "'databaseViewParameterConditions':[{'paramName':'code','conditionName':'编号','valueType':'java.lang.String','valueBindType':'Input_String',"
        + "'targetAlias':'e','targetFieldName':'code','targetOpType':'='}]}}");
  }

  @Test
  void createQueryAndMaintainEuropaInfo() {
    String base = "/v1/europa/europaInfos";
    JSONObject old = ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).getJSONObject("data");
    if (old != null) {
      ok(HttpMethod.POST, base + "/delete?id=" + old.getString("id"), null);
    }
    // The new id comes back in data and is used by disable, enable, update and delete.
    String id = ok(HttpMethod.POST, base, europaInfo("eur")).getJSONObject("data").getString("id");

    JSONObject found = ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).getJSONObject("data");
    assertEquals("views.ftl", found.getString("fileName"));
    assertEquals("/europa", found.getString("relativeLocal"));
    assertEquals("select e.code, e.name, e.file_name from engine_europa_info e", found.getJSONObject("view").getString("sourceSql"));
    // The one parameter condition from the payload is stored with the view.
    assertEquals(1, found.getJSONObject("view").getJSONArray("databaseViewParameterConditions").size());
    assertEquals(1, ok(HttpMethod.GET, base + "/findByConditions?code=" + CODE, null).getJSONObject("data").getJSONArray("content").size());
    // This list is paged, so a size of 500 is asked for and the code is searched within it rather
    // than taken as the first entry.
    assertEquals(CODE, ok(HttpMethod.GET, "/v1/nebula/europa/findByConditions?size=500", null).getJSONObject("data").getJSONArray("content")
        .stream().map(item -> ((JSONObject) item).getString("code")).filter(CODE::equals).findFirst().orElse(null));

    // the view runs on the program's own (default) data source
    JSONObject content = ok(HttpMethod.POST, "/v1/europa/execution/execution?europaInfoCode=" + CODE + "&page=0&size=5&code=" + CODE, null)
        .getJSONObject("data").getJSONObject("executeContent");
    // Filtering by CODE returns the record just created, whose file_name is views.ftl.
    assertEquals("views.ftl", content.getJSONArray("results").getJSONObject(0).getString("file_name"));

    ok(HttpMethod.POST, base + "/disable?id=" + id, null);
    // Disabling sets tstatus to 0; the record is enabled again before the update.
    assertEquals(0, ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).getJSONObject("data").getIntValue("tstatus"));
    ok(HttpMethod.POST, base + "/enable?id=" + id, null);

    // The update carries the record id, the tenant code and the id of the stored view, together
    // with the new name and pageable false.
    JSONObject update = europaInfo("eur");
    update.put("id", id);
    update.put("tenantCode", "default");
    update.put("name", "视图信息2");
    update.put("pageable", false);
    update.getJSONObject("view").put("id", found.getJSONObject("view").getString("id"));
    ok(HttpMethod.PATCH, base, update);
    assertEquals("视图信息2", ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).getJSONObject("data").getString("name"));

    // a code is used once per tenant; a sub system is required
    assertFalse(call(HttpMethod.POST, base, europaInfo("eur")).getBooleanValue("success"));
    // After the duplicate is refused, the record is deleted and findByCode answers E0 with null
    // data.
    ok(HttpMethod.POST, base + "/delete?id=" + id, null);
    assertNull(ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).get("data"));
    // With no record left, the code cannot be a duplicate, so this refusal comes from the missing
    // sub system, and nothing is stored.
    assertFalse(call(HttpMethod.POST, base, europaInfo(null)).getBooleanValue("success"));
    assertNull(ok(HttpMethod.GET, base + "/findByCode?code=" + CODE, null).get("data"));
  }

  /**
   * A record created under the default tenant must refuse disable and delete requests from tenant
   * eur_other.
   */
  @Test
  void anotherTenantCannotDisableOrDeleteTheView() {
    String base = "/v1/europa/europaInfos";
    JSONObject info = europaInfo("eur");
    info.put("code", CODE + "_own");
    JSONObject old = ok(HttpMethod.GET, base + "/findByCode?code=" + CODE + "_own", null).getJSONObject("data");
    if (old != null) {
      ok(HttpMethod.POST, base + "/delete?id=" + old.getString("id"), null);
    }
    String id = ok(HttpMethod.POST, base, info).getJSONObject("data").getString("id");
    HttpHeaders otherTenant = new HttpHeaders();
    // The tenant header carries the tenant code as Base64 of its UTF-8 bytes.
    otherTenant.set("tenant", Base64.getEncoder().encodeToString("eur_other".getBytes(StandardCharsets.UTF_8)));
    for (String action : new String[] {"disable", "delete"}) {
      JSONObject answer = JSON.parseObject(restTemplate.exchange(base + "/" + action + "?id=" + id, HttpMethod.POST,
          new HttpEntity<>(null, otherTenant), String.class).getBody());
      // The action name is the failure message, so a failure shows which request was accepted.
      assertFalse(answer.getBooleanValue("success"), action);
    }
    // tstatus still at 1 shows the other tenant's disable had no effect; the owner then deletes
    // the record.
    assertEquals(1, ok(HttpMethod.GET, base + "/findByCode?code=" + CODE + "_own", null).getJSONObject("data").getIntValue("tstatus"));
    ok(HttpMethod.POST, base + "/delete?id=" + id, null);
  }
}
