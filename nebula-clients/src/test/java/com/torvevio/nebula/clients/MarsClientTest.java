/*
 * Saves a data-authority rule and an expression for a fresh list code through the servlet
 * program's endpoints. It then reads both back through each mars SDK service in the client
 * context: the rule by code, by list, and by list for the current user; the expression type; the
 * excluded-field set; a scope match; and a built-in group register. Each create is first checked
 * for response code E0, so a failed save shows up before the client lookups.
 */
package com.torvevio.nebula.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.service.SelectScopeRegisterService;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Job: the data-authority clients (048's Feign clients behind the mars SDK services) look a list's
 * rules, its expression (the crm-mdm-edc service name), its excluded fields and the registers up in
 * the servlet program.
 */
class MarsClientTest extends ClientsTestBase {

  /**
   * One scope register key, used both as the rule's scope and in the matched call below.
   */
  private static final String ANYONE = "defaultSelectScopeRegisterForAnyone";

  @Test
  void dataAuthorityComesFromTheServletProgram() {
    String code = unique("rule");
    String list = unique("list");
    JSONObject rule = new JSONObject();
    rule.put("code", code);
    rule.put("name", "rule " + code);
    rule.put("listCode", list);
    rule.put("listName", "list " + list);
    rule.put("competenceCode", "competence-" + list);
    rule.put("scopeKey", ANYONE);
    rule.put("scopeValues", Collections.singletonList("everyone"));
    // One excluded field, price, is stored with the rule; the excluded-field service later must
    // return exactly that one-element set.
    rule.put("excludedFieldDetails", new JSONArray(Collections.singletonList(Collections.singletonMap("excludedField", "price"))));
    assertEquals("E0", post("/v1/mars/authority", rule).getString("responseCode"));
    JSONObject expression = new JSONObject();
    expression.put("listCode", list);
    expression.put("expressionType", 1);
    assertEquals("E0", post("/v1/mars/expression", expression).getString("responseCode"));

    MarsAuthorityService rules = bean(MarsAuthorityService.class);
    assertEquals("rule " + code, rules.findByCode(code).getName());
    assertEquals(code, rules.findByListCode(list).iterator().next().getCode());
    assertEquals(code, rules.findByListCodeAndCurrentUser(list).iterator().next().getCode());
    assertEquals(1, bean(MarsAuthorityExpressionService.class).findByListCode(list).getExpressionType());
    assertEquals(Collections.singleton("price"), bean(MarsAuthorityExcludedFieldDetailService.class).findByListCode(list));
    // Under this scope key an arbitrary value, here "x", is expected to match.
    assertTrue(bean(SelectScopeRegisterService.class).matched(ANYONE, new String[] {"x"}));
    assertTrue(bean(SelectAuthorityModeGroupRegisterService.class)
        .findByGroupCode("defaultIdSelectAuthorityModeGroupRegisterForAnyone").getRepositoryFieldNames().contains("id"));
  }
}
