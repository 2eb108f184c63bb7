/*
 * Tests data-authority rules, the combining expression of each list, excluded fields, and the
 * scope and mode-group registers over HTTP. rule() builds the rule body that the row-filter tests
 * reuse. data() requires response code E0 and unwraps data, while call() returns the raw answer so
 * refusals can be read from errorMsg. Codes and list codes come from System.nanoTime(), so no rule
 * from an earlier run counts for a list. Each test that creates a rule deletes it by code at the
 * end.
 */
package com.torvevio.nebula.venus.mars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.venus.VenusTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Data-authority rules (/v1/mars/authority), their combining expression (/v1/mars/expression), excluded fields
 * (/v1/mars/excludedFields) and the register catalogue.
 */
class MarsAuthorityJobTest extends VenusTestBase {

  /**
   * Scope key of a register that matches every user; rules built by rule() use it so they apply to
   * whoever calls.
   */
  static final String ANYONE = "defaultSelectScopeRegisterForAnyone";

  /**
   * listName and competenceCode derive from the list code: list L gives list L and competence-L.
   * With no excluded fields the details list is empty, and the server refuses such a rule unless
   * select details are added.
   */
  static Map<String, Object> rule(String id, String code, String listCode, String name, String... excludedFields) {
    Map<String, Object> rule = new HashMap<>();
    rule.put("id", id);
    rule.put("code", code);
    rule.put("name", name);
    rule.put("listCode", listCode);
    rule.put("listName", "list " + listCode);
    rule.put("competenceCode", "competence-" + listCode);
    rule.put("scopeKey", ANYONE);
    rule.put("scopeValues", Collections.singletonList("everyone"));
    // Each field name becomes a map of excludedField to the name.
    Object[] fields = Arrays.stream(excludedFields).map(field -> Collections.singletonMap("excludedField", field)).toArray();
    rule.put("excludedFieldDetails", Arrays.asList(fields));
    return rule;
  }

  /**
   * Returns the answer whatever its code, so refusals can be inspected.
   */
  private Map<?, ?> call(HttpMethod method, String path, Object body) {
    return restTemplate.exchange(path, method, new HttpEntity<>(body), Map.class).getBody();
  }

  /**
   * E0 marks success, and the whole answer is used as the failure message.
   */
  private Map<?, ?> data(HttpMethod method, String path, Object body) {
    Map<?, ?> answer = call(method, path, body);
    assertEquals("E0", answer.get("responseCode"), String.valueOf(answer));
    return (Map<?, ?>) answer.get("data");
  }

  @Test
  void rulesAreCreatedChangedSwitchedFoundAndDeleted() {
    String code = "rule" + System.nanoTime();
    String list = "list" + System.nanoTime();
    Map<?, ?> created = data(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "first name", "price"));
    // A new rule starts with status 1.
    assertEquals(1, created.get("status"));
    String id = (String) created.get("id");

    // The patch replaces the name and the excluded fields, so price drops out and only cost and
    // margin remain.
    data(HttpMethod.PATCH, "/v1/mars/authority", rule(id, code, list, "second name", "cost", "margin"));
    Map<?, ?> found = data(HttpMethod.GET, "/v1/mars/authority/findByCode?code=" + code, null);
    assertEquals("second name", found.get("name"));
    assertEquals(Collections.singletonList("everyone"), found.get("scopeValues"));
    List<?> excluded = (List<?>) call(HttpMethod.GET, "/v1/mars/excludedFields/findByListCode?listCode=" + list, null).get("data");
    // Sorted, so the comparison does not depend on the order of the answer.
    assertEquals(Arrays.asList("cost", "margin"), excluded.stream().map(String::valueOf).sorted().collect(Collectors.toList()));

    // an invalid rule no longer counts for the list
    call(HttpMethod.POST, "/v1/mars/authority/invalid?code=" + code, null);
    // Status 0 after invalid, and the list then reports no excluded fields.
    assertEquals(0, data(HttpMethod.GET, "/v1/mars/authority/findByCode?code=" + code, null).get("status"));
    assertEquals(Collections.emptyList(), call(HttpMethod.GET, "/v1/mars/excludedFields/findByListCode?listCode=" + list, null).get("data"));
    call(HttpMethod.POST, "/v1/mars/authority/effective?code=" + code, null);
    // effective sets the status back to 1.
    assertEquals(1, data(HttpMethod.GET, "/v1/mars/authority/findByCode?code=" + code, null).get("status"));

    // the rules of the list that apply to the current user: the default scope applies to everyone
    List<?> mine = (List<?>) call(HttpMethod.GET, "/v1/mars/authority/findByListCodeAndCurrentUser?listCode=" + list, null).get("data");
    // Exactly one: the list has this rule alone, and its scope matches everyone.
    assertEquals(1, mine.size());

    // Both filters match part of a value: second is found in second name, and the list code is
    // found in listName, which is list plus a space plus the code.
    Map<?, ?> page = data(HttpMethod.GET, "/v1/mars/authority/findByConditions?name=second&listName=" + list, null);
    assertEquals(1, ((Number) page.get("totalElements")).intValue());
    Map<?, ?> row = (Map<?, ?>) ((List<?>) page.get("content")).get(0);
    assertEquals(code, row.get("code"));
    // The row names the scope by the display name of its register.
    assertEquals("默认匹配所有人员", row.get("scopeName"));

    call(HttpMethod.DELETE, "/v1/mars/authority/deleteByCode?code=" + code, null);
    // After the delete, the lookup by code has no data.
    assertNull(call(HttpMethod.GET, "/v1/mars/authority/findByCode?code=" + code, null).get("data"));
  }

  @Test
  void incompleteOrRepeatedRulesAreRefused() {
    String code = "rule" + System.nanoTime();
    String list = "list" + System.nanoTime();
    // A create that carries an id is refused.
    assertEquals("数据权限创建时，不允许传入数据权限的技术编号（id）",
        call(HttpMethod.POST, "/v1/mars/authority", rule("preset", code, list, "name", "price")).get("errorMsg"));
    Map<String, Object> unknownScope = rule(null, code, list, "name", "price");
    unknownScope.put("scopeKey", "noSuchScope");
    // An unknown scope key is refused with a message that names it.
    assertTrue(String.valueOf(call(HttpMethod.POST, "/v1/mars/authority", unknownScope).get("errorMsg")).contains("noSuchScope"));
    // a rule without select details and without excluded fields is refused, and nothing of it is kept
    assertEquals("创建数据权限时，要么需设定数据项选项，要么徐设定排除的列表选项",
        call(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "name")).get("errorMsg"));
    // The refused rule left nothing under its code.
    assertNull(call(HttpMethod.GET, "/v1/mars/authority/findByCode?code=" + code, null).get("data"));

    data(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "name", "price"));
    // A second create with the same code is refused.
    assertEquals("数据权限添加时，发现业务编号已经被使用，请检查!!",
        call(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "name", "price")).get("errorMsg"));
    call(HttpMethod.DELETE, "/v1/mars/authority/deleteByCode?code=" + code, null);
  }

  @Test
  void aListHasOneCombiningExpression() {
    String code = "rule" + System.nanoTime();
    String list = "list" + System.nanoTime();
    Map<String, Object> expression = new HashMap<>();
    expression.put("listCode", list);
    expression.put("expressionType", 1);
    // An expression cannot be created before the list has a rule.
    assertEquals("指定的列表（控件）并没有设置任何数据权限（默认的不算），请先设定数据权限，再设定公式",
        call(HttpMethod.POST, "/v1/mars/expression", expression).get("errorMsg"));

    data(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "name", "price"));
    Map<?, ?> created = data(HttpMethod.POST, "/v1/mars/expression", expression);
    // A second expression for the same list is refused, so each list has one.
    assertEquals("指定的列表（控件）已经设置了公式，您可以进行公式修改，但是不能重复创建",
        call(HttpMethod.POST, "/v1/mars/expression", expression).get("errorMsg"));

    Map<String, Object> custom = new HashMap<>(expression);
    custom.put("id", created.get("id"));
    custom.put("expressionType", 3);
    // Type 3 requires the expression text, so the patch without it is refused.
    assertEquals("自定义公式信息必须设定，请检查!!", call(HttpMethod.PATCH, "/v1/mars/expression", custom).get("errorMsg"));
    // Rule codes appear in brackets joined by OR; other is no rule of this test, yet the patch
    // passes.
    custom.put("expression", "[" + code + "] OR [other]");
    assertEquals("E0", call(HttpMethod.PATCH, "/v1/mars/expression", custom).get("responseCode"));
    Map<?, ?> found = data(HttpMethod.GET, "/v1/mars/expression/findByListCode?listCode=" + list, null);
    assertEquals(3, found.get("expressionType"));
    assertEquals("[" + code + "] OR [other]", found.get("expression"));
    custom.put("listCode", list + "x");
    // The listCode of an expression cannot change in a patch.
    assertEquals("修改公式信息时，发现列表（控件）编号listCode不一致，请检查!!",
        call(HttpMethod.PATCH, "/v1/mars/expression", custom).get("errorMsg"));
    call(HttpMethod.DELETE, "/v1/mars/authority/deleteByCode?code=" + code, null);
  }

  @Test
  void anotherTenantCannotChangeTheExpressionOfAList() {
    String code = "rule" + System.nanoTime();
    String list = "list" + System.nanoTime();
    data(HttpMethod.POST, "/v1/mars/authority", rule(null, code, list, "name", "price"));
    Map<String, Object> expression = new HashMap<>();
    expression.put("listCode", list);
    expression.put("expressionType", 1);
    Map<String, Object> change = new HashMap<>(expression);
    change.put("id", data(HttpMethod.POST, "/v1/mars/expression", expression).get("id"));
    change.put("expressionType", 2);
    HttpHeaders otherTenant = new HttpHeaders();
    // The tenant header carries the tenant code Base64-encoded.
    otherTenant.set("tenant", Base64.getEncoder().encodeToString("other".getBytes(StandardCharsets.UTF_8)));
    Map<?, ?> answer = restTemplate.exchange("/v1/mars/expression", HttpMethod.PATCH, new HttpEntity<>(change, otherTenant), Map.class).getBody();
    assertNotEquals("E0", answer.get("responseCode"));
    // The refused patch of the other tenant left the type at 1.
    assertEquals(1, data(HttpMethod.GET, "/v1/mars/expression/findByListCode?listCode=" + list, null).get("expressionType"));
    call(HttpMethod.DELETE, "/v1/mars/authority/deleteByCode?code=" + code, null);
  }

  @Test
  void registersAreListed() {
    List<?> scopes = (List<?>) call(HttpMethod.GET, "/v1/mars/selectScopeRegisters/findRegisters", null).get("data");
    assertTrue(scopes.stream().anyMatch(scope -> ANYONE.equals(((Map<?, ?>) scope).get("scopeKey"))));
    // The anyone scope matches any value, here x.
    assertEquals(true, call(HttpMethod.POST, "/v1/mars/selectScopeRegisters/matched?scopeKey=" + ANYONE + "&scopeValues=x", null).get("data"));

    String idGroup = "defaultIdSelectAuthorityModeGroupRegisterForAnyone";
    Map<?, ?> group = data(HttpMethod.GET, "/v1/mars/selectAuthorityModeGroupRegisters/findByGroupCode?groupCode=" + idGroup, null);
    assertEquals("按照数据基础属性进行默认管控", group.get("groupName"));
    assertTrue(((List<?>) group.get("repositoryFieldNames")).contains("id"));
    // ID in upper case still finds the group whose repository field names include id.
    List<?> byField = (List<?>) call(HttpMethod.GET, "/v1/mars/selectAuthorityModeGroupRegisters/findByViewFieldNames?viewFiledNames=ID", null).get("data");
    assertTrue(byField.stream().anyMatch(item -> idGroup.equals(((Map<?, ?>) item).get("groupCode"))));
  }
}
