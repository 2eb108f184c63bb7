/*
 * Tests icon create, read, update and delete through /v1/icon/icon, and checks that the /mdmicon
 * paths give the same results and refusals. call() sends a request, requires HTTP 200 and parses
 * the JSON answer, so refusals are read from success and errorMsg inside a 200 answer. Codes and
 * names take random UUID parts so repeated runs don't collide, and each test deletes the icons it
 * creates.
 */
package com.torvevio.nebula.venus.icon;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class IconTest extends VenusTestBase {

  private static final String ICON = "/v1/icon/icon";

  /**
   * Every call goes through here, so any status other than 200 fails the test.
   */
  private JSONObject call(HttpMethod method, String path, Object body) {
    ResponseEntity<String> response = restTemplate.exchange(path, method, new HttpEntity<>(body), String.class);
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
    return JSON.parseObject(response.getBody());
  }

  /**
   * Builds an icon body with a fixed type and style; the tests pass a null code to have one
   * generated, and null fields to leave a list filter open.
   */
  private JSONObject icon(String code, String name) {
    JSONObject icon = new JSONObject();
    icon.put("iconCode", code);
    icon.put("iconName", name);
    icon.put("iconType", "font");
    icon.put("iconStyle", "solid");
    return icon;
  }

  /**
   * The data is null once the icon has been deleted.
   */
  private JSONObject findByCode(String code) {
    return call(HttpMethod.GET, ICON + "/findByIdOrIconCode?iconCode=" + code, null).getJSONObject("data");
  }

  @Test
  void createReadUpdateAndDeleteAnIcon() {
    // A random code keeps repeated runs from meeting codes left by earlier ones.
    String code = "T" + UUID.randomUUID().toString().substring(0, 8);
    String name = "icon-" + UUID.randomUUID();
    assertThat(call(HttpMethod.POST, ICON + "/createByIconDto", icon(code, name)).getBoolean("success")).isTrue();

    JSONObject created = findByCode(code);
    assertThat(created.getString("iconName")).isEqualTo(name);
    String id = created.getString("id");
    // The same lookup answers by id as well as by code.
    assertThat(call(HttpMethod.GET, ICON + "/findByIdOrIconCode?id=" + id, null).getJSONObject("data").getString("iconCode")).isEqualTo(code);

    JSONObject changed = icon(code, name + "-changed");
    // Setting the id makes the body an update of that icon.
    changed.put("id", id);
    assertThat(call(HttpMethod.PATCH, ICON + "/updateByIconDto", changed).getBoolean("success")).isTrue();
    // The code list lookup returns exactly one icon, and it carries the new name.
    assertThat(call(HttpMethod.GET, ICON + "/findByIconCodeIn?iconCodeList=" + code, null).getJSONArray("data"))
        .singleElement().extracting(o -> ((JSONObject) o).getString("iconName")).isEqualTo(name + "-changed");

    // The name is unique to this run, so the search matches this icon alone.
    JSONObject page = call(HttpMethod.GET, ICON + "/findByConditions?iconName=" + name, null).getJSONObject("data");
    assertThat(page.getLong("totalElements")).isEqualTo(1L);
    assertThat(page.getJSONArray("content").getJSONObject(0).getString("id")).isEqualTo(id);

    assertThat(call(HttpMethod.DELETE, ICON + "/deleteByIdIn?ids=" + id, null).getBoolean("success")).isTrue();
    assertThat(findByCode(code)).isNull();
  }

  @Test
  void aMissingCodeIsGeneratedAndATakenCodeIsRefused() {
    String name = "icon-" + UUID.randomUUID();
    // No code is given, so the server generates one.
    assertThat(call(HttpMethod.POST, ICON + "/createByIconDto", icon(null, name)).getBoolean("success")).isTrue();
    JSONObject created = call(HttpMethod.GET, ICON + "/findByConditions?iconName=" + name, null)
        .getJSONObject("data").getJSONArray("content").getJSONObject(0);
    String code = created.getString("iconCode");
    // A generated code is ICON followed by six digits.
    assertThat(code).matches("ICON\\d{6}");

    JSONObject taken = call(HttpMethod.POST, ICON + "/createByIconDto", icon(code, name + "-again"));
    assertThat(taken.getBoolean("success")).isFalse();
    // Creating an icon with a code that is already taken is refused with this exact message.
    assertThat(taken.getString("errorMsg")).isEqualTo("图标编码已存在");

    JSONObject other = icon(null, name + "-other");
    call(HttpMethod.POST, ICON + "/createByIconDto", other);
    JSONObject otherIcon = call(HttpMethod.GET, ICON + "/findByConditions?iconName=" + name + "-other", null)
        .getJSONObject("data").getJSONArray("content").getJSONObject(0);
    JSONObject clash = icon(code, name + "-other");
    // Moving another icon onto a taken code by update is refused with a message of its own.
    clash.put("id", otherIcon.getString("id"));
    JSONObject refused = call(HttpMethod.PATCH, ICON + "/updateByIconDto", clash);
    assertThat(refused.getBoolean("success")).isFalse();
    assertThat(refused.getString("errorMsg")).isEqualTo("图标编码重复");

    // Both icons are deleted in one call, with their ids separated by a comma.
    call(HttpMethod.DELETE, ICON + "/deleteByIdIn?ids=" + created.getString("id") + "," + otherIcon.getString("id"), null);
  }

  @Test
  void theOldMdmiconPathsCallTheIconEndpoints() {
    String code = "M" + UUID.randomUUID().toString().substring(0, 8);
    String name = "mdm-" + UUID.randomUUID();
    assertThat(restTemplate.postForEntity("/mdmicon/save", icon(code, name), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    // The icon saved through /mdmicon is found through the icon lookup.
    String id = findByCode(code).getString("id");
    // a refusal of the icon endpoints reaches the caller
    JSONObject taken = call(HttpMethod.POST, "/mdmicon/save", icon(code, name + "-again"));
    assertThat(taken.getBoolean("success")).isFalse();
    assertThat(taken.getString("errorMsg")).isEqualTo("图标编码已存在");
    JSONObject unknown = icon(code, name);
    unknown.put("id", "no-such-icon");
    // An update for an id that does not exist is refused.
    assertThat(call(HttpMethod.POST, "/mdmicon/update", unknown).getBoolean("success")).isFalse();

    // they answer what the icon endpoints find; list gives the page that the query asks for
    assertThat(call(HttpMethod.GET, "/mdmicon/query?iconCode=" + code, null).getJSONObject("data").getString("id")).isEqualTo(id);
    // A list body filtered by code alone finds the one icon.
    assertThat(call(HttpMethod.POST, "/mdmicon/list", icon(code, null)).getJSONObject("data").getJSONArray("content"))
        .singleElement().extracting(o -> ((JSONObject) o).getString("id")).isEqualTo(id);
    // Pages count from zero, so page=1 with size=1 asks for the second page, and the answer echoes
    // number 1 and size 1.
    JSONObject secondPage = call(HttpMethod.POST, "/mdmicon/list?page=1&size=1", icon(null, null)).getJSONObject("data");
    assertThat(secondPage.getInteger("number")).isEqualTo(1);
    assertThat(secondPage.getInteger("size")).isEqualTo(1);

    // Delete takes the ids as a JSON array in the body.
    assertThat(restTemplate.postForEntity("/mdmicon/delete", Collections.singletonList(id), String.class).getStatusCode())
        .isEqualTo(HttpStatus.OK);
    // After the delete the icon can no longer be found by code.
    assertThat(findByCode(code)).isNull();
  }
}
